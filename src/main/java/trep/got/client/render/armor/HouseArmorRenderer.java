/*
 * Draws custom armour models for many named armour sets and binds each set's items to its
 * renderer. A factory call builds one renderer per set, with two model-layer ids, two texture ids
 * and two model factories. initialize() then registers each layer's model data and hands the
 * renderer and its item list to the Fabric armour renderer registry. At draw time render() picks a
 * lazily built model for the slot, copies the wearer's pose onto it, shows only that slot's parts
 * and draws them plain or tinted; certain chestplates also get a cloth cape curved by per-entity
 * physics state. initialize() must run before any render call, because the models are fetched from
 * the layers it registers.
 */
package trep.got.client.render.armor;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5601;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_9282;

import trep.got.client.entity.EntityRenderGeometry;
import trep.got.client.physics.CapeClothState;
import trep.got.client.physics.ClientPhysicsRegistry;
import trep.got.client.render.item.RuneGlintTextures;
import trep.got.registry.GotItems;

/**
 * Renders the custom-model armour sets of this mod.
 *
 * <p>Each set registers a pair of model layers: layer 1 is used for the helmet,
 * chestplate and boots, layer 2 for the leggings. Some chestplates also draw a cape.
 */
@Environment(EnvType.CLIENT)
public final class HouseArmorRenderer implements ArmorRenderer {

    /**
     * Cape textures, chosen by chestplate item in getCapeTexture; like every id and texture built
     * in this class, they use the agob namespace.
     */
    private static final class_2960 LANNISTER_CAPE_TEXTURE     = class_2960.method_60655("agob", "textures/armor/cape/lannister_cape.png");
    private static final class_2960 STARK_CAPE_TEXTURE        = class_2960.method_60655("agob", "textures/armor/cape/stark_cape.png");
    private static final class_2960 DRAGONSTONE_CAPE_TEXTURE  = class_2960.method_60655("agob", "textures/armor/cape/dragonstone_cape.png");
    private static final class_2960 PYKE_CAPE_TEXTURE = class_2960.method_60655("agob", "textures/armor/cape/pyke_cape.png");
    private static final class_2960 KINGSGUARD_CAPE_TEXTURE  = class_2960.method_60655("agob", "textures/armor/cape/kingsguard_cape.png");
    private static final class_2960 GOLDCLOAK_CAPE_TEXTURE  = class_2960.method_60655("agob", "textures/armor/cape/goldcloak_cape.png");
    /**
     * Full cape width in model units; renderCapeCloth draws from -0.3125 to +0.3125 around x = 0
     * in the body part's space.
     */
    private static final float CAPE_WIDTH = 0.625F; 
    /**
     * Equals the drop of the strip y-range in renderCapeCloth, 0.875 - (-0.3125) = 1.1875, where
     * the two end points are written as literals.
     */
    private static final float CAPE_HEIGHT = 1.1875F; 
    /**
     * Depth of the cape's top edge; each strip's z starts here and moves by capeCurve(t) * bend,
     * so the top row stays put whatever the bend.
     */
    private static final float CAPE_PLANE_Z = -0.125F; 
    /**
     * Offset from the body part's pivot to the cape's hanging point, applied by renderCape after
     * the body transform.
     */
    private static final float CAPE_PIVOT_Y = 0.25F;  
    private static final float CAPE_PIVOT_Z = 0.3125F;

    /**
     * Each set gets its own layer ids from its id string, even where model classes are shared with
     * other sets; items are listed helmet, chestplate, leggings, boots, and the -1f is added to
     * the wearer's head pivot Y in render.
     */
    private static final HouseArmorRenderer LANNISTER = create(
        "lannister_armor",
        "textures/armor/armor_layer_1.png",
        "textures/armor/armor_layer_2.png",
        LannisterArmorModelLayer1::new,
        LannisterArmorModelLayer2::new,
        -1f,
        GotItems.LANNISTER_HELMET,
        GotItems.LANNISTER_CHESTPLATE,
        GotItems.LANNISTER_LEGGINGS,
        GotItems.LANNISTER_BOOTS
    );

    private static final HouseArmorRenderer ARRYN = create(
        "arryn_armor",
        "textures/armor/arryn_armor_layer_1.png",
        "textures/armor/arryn_armor_layer_2.png",
        ArrynArmorModelLayer1::new,
        ArrynArmorModelLayer2::new,
        -1f,
        GotItems.ARRYN_HELMET,
        GotItems.ARRYN_CHESTPLATE,
        GotItems.ARRYN_LEGGINGS,
        GotItems.ARRYN_BOOTS
    );

    private static final HouseArmorRenderer BARATHEON = create(
        "baratheon_armor",
        "textures/armor/baratheon_armor_layer_1.png",
        "textures/armor/baratheon_armor_layer_2.png",
        BaratheonArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.BARATHEON_HELMET,
        GotItems.BARATHEON_CHESTPLATE,
        GotItems.BARATHEON_LEGGINGS,
        GotItems.BARATHEON_BOOTS
    );

    /**
     * Helmet-only set: createHelmet narrows the item list to this one helmet while both layers are
     * still registered; layer 2 reuses the Baratheon leggings texture path and model class.
     */
    private static final HouseArmorRenderer BARATHEON_STAG = createHelmet(
        "baratheon_stag_armor",
        "textures/armor/baratheon_stag_armor_layer_1.png",
        "textures/armor/baratheon_armor_layer_2.png",
        BaratheonStagArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.BARATHEON_STAG_HELMET
    );

    /**
     * Clegane layer 1 with Baratheon layer 2; MARBRAND, HIGHTOWER, VELARYON, BLACKWOOD, KARSTARK,
     * DAYNE, YRONWOOD and HARLAW reuse the same pairing with their own textures and layer ids.
     */
    private static final HouseArmorRenderer CLEGANE = create(
        "clegane_armor",
        "textures/armor/clegane_armor_layer_1.png",
        "textures/armor/clegane_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.CLEGANE_HELMET,
        GotItems.CLEGANE_CHESTPLATE,
        GotItems.CLEGANE_LEGGINGS,
        GotItems.CLEGANE_BOOTS
    );
    private static final HouseArmorRenderer MARBRAND = create(
        "marbrand_armor",
        "textures/armor/marbrand_armor_layer_1.png",
        "textures/armor/marbrand_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.MARBRAND_HELMET,
        GotItems.MARBRAND_CHESTPLATE,
        GotItems.MARBRAND_LEGGINGS,
        GotItems.MARBRAND_BOOTS
    );
    private static final HouseArmorRenderer TYRELL = create(
        "tyrell_armor",
        "textures/armor/tyrell_armor_layer_1.png",
        "textures/armor/tyrell_armor_layer_2.png",
        TyrellArmorModelLayer1::new,
        TyrellArmorModelLayer2::new,
        -1f,
        GotItems.TYRELL_HELMET,
        GotItems.TYRELL_CHESTPLATE,
        GotItems.TYRELL_LEGGINGS,
        GotItems.TYRELL_BOOTS
    );

    private static final HouseArmorRenderer HIGHTOWER = create(
        "hightower_armor",
        "textures/armor/hightower_armor_layer_1.png",
        "textures/armor/hightower_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.HIGHTOWER_HELMET,
        GotItems.HIGHTOWER_CHESTPLATE,
        GotItems.HIGHTOWER_LEGGINGS,
        GotItems.HIGHTOWER_BOOTS
    );

    private static final HouseArmorRenderer DRAGONSTONE = create(
        "dragonstone_armor",
        "textures/armor/dragonstone_armor_layer_1.png",
        "textures/armor/dragonstone_armor_layer_2.png",
        DragonstoneArmorModelLayer1::new,
        DragonstoneArmorModelLayer2::new,
        -1f,
        GotItems.DRAGONSTONE_HELMET,
        GotItems.DRAGONSTONE_CHESTPLATE,
        GotItems.DRAGONSTONE_LEGGINGS,
        GotItems.DRAGONSTONE_BOOTS
    );

    private static final HouseArmorRenderer VELARYON = create(
        "velaryon_armor",
        "textures/armor/velaryon_armor_layer_1.png",
        "textures/armor/velaryon_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.VELARYON_HELMET,
        GotItems.VELARYON_CHESTPLATE,
        GotItems.VELARYON_LEGGINGS,
        GotItems.VELARYON_BOOTS
    );


    /**
     * Uses the Arryn model classes, but resolveModel draws the Kingsguard helmet with TYRELL's
     * layer 1 model while still using this set's layer 1 texture.
     */
    private static final HouseArmorRenderer KINGSGUARD = create(
        "kingsguard_armor",
        "textures/armor/kingsguard_layer_1.png",
        "textures/armor/kingsguard_layer_2.png",
        ArrynArmorModelLayer1::new,
        ArrynArmorModelLayer2::new,
        -1f,
        GotItems.KINGSGUARD_HELMET,
        GotItems.KINGSGUARD_CHESTPLATE,
        GotItems.KINGSGUARD_LEGGINGS,
        GotItems.KINGSGUARD_BOOTS
    );

    private static final HouseArmorRenderer TULLY = create(
        "tully_armor",
        "textures/armor/tully_armor_layer_1.png",
        "textures/armor/tully_armor_layer_2.png",
        TullyArmorModelLayer1::new,
        TullyArmorModelLayer2::new,
        -1f,
        GotItems.TULLY_HELMET,
        GotItems.TULLY_CHESTPLATE,
        GotItems.TULLY_LEGGINGS,
        GotItems.TULLY_BOOTS
    );

    private static final HouseArmorRenderer BLACKWOOD = create(
        "blackwood_armor",
        "textures/armor/blackwood_armor_layer_1.png",
        "textures/armor/blackwood_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.BLACKWOOD_HELMET,
        GotItems.BLACKWOOD_CHESTPLATE,
        GotItems.BLACKWOOD_LEGGINGS,
        GotItems.BLACKWOOD_BOOTS
    );

    private static final HouseArmorRenderer STARK = create(
        "stark_armor",
        "textures/armor/stark_armor_layer_1.png",
        "textures/armor/stark_armor_layer_2.png",
        StarkArmorModelLayer1::new,
        StarkArmorModelLayer2::new,
        -1f,
        GotItems.STARK_HELMET,
        GotItems.STARK_CHESTPLATE,
        GotItems.STARK_LEGGINGS,
        GotItems.STARK_BOOTS
    );

    private static final HouseArmorRenderer KARSTARK = create(
        "karstark_armor",
        "textures/armor/karstark_armor_layer_1.png",
        "textures/armor/karstark_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.KARSTARK_HELMET,
        GotItems.KARSTARK_CHESTPLATE,
        GotItems.KARSTARK_LEGGINGS,
        GotItems.KARSTARK_BOOTS
    );

    private static final HouseArmorRenderer MARTELL = create(
        "martell_armor",
        "textures/armor/martell_armor_layer_1.png",
        "textures/armor/martell_armor_layer_2.png",
        MartellArmorModelLayer1::new,
        MartellArmorModelLayer2::new,
        -1f,
        GotItems.MARTELL_HELMET,
        GotItems.MARTELL_CHESTPLATE,
        GotItems.MARTELL_LEGGINGS,
        GotItems.MARTELL_BOOTS
    );

    private static final HouseArmorRenderer DAYNE = create(
        "dayne_armor",
        "textures/armor/dayne_armor_layer_1.png",
        "textures/armor/dayne_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.DAYNE_HELMET,
        GotItems.DAYNE_CHESTPLATE,
        GotItems.DAYNE_LEGGINGS,
        GotItems.DAYNE_BOOTS
    );

    private static final HouseArmorRenderer YRONWOOD = create(
        "yronwood_armor",
        "textures/armor/yronwood_armor_layer_1.png",
        "textures/armor/yronwood_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.YRONWOOD_HELMET,
        GotItems.YRONWOOD_CHESTPLATE,
        GotItems.YRONWOOD_LEGGINGS,
        GotItems.YRONWOOD_BOOTS
    );

    private static final HouseArmorRenderer FAITHMILITANT = create(
        "faithmilitant_armor",
        "textures/armor/faithmilitant_armor_layer_1.png",
        "textures/armor/faithmilitant_armor_layer_2.png",
        MartellArmorModelLayer1::new,
        MartellArmorModelLayer2::new,
        -1f,
        GotItems.FAITHMILITANT_HELMET,
        GotItems.FAITHMILITANT_CHESTPLATE,
        GotItems.FAITHMILITANT_LEGGINGS,
        GotItems.FAITHMILITANT_BOOTS
    );

    private static final HouseArmorRenderer GOLDCLOAK = create(
        "goldcloak_armor",
        "textures/armor/goldcloak_armor_layer_1.png",
        "textures/armor/goldcloak_armor_layer_2.png",
        MartellArmorModelLayer1::new,
        MartellArmorModelLayer2::new,
        -1f,
        GotItems.GOLDCLOAK_HELMET,
        GotItems.GOLDCLOAK_CHESTPLATE,
        GotItems.GOLDCLOAK_LEGGINGS,
        GotItems.GOLDCLOAK_BOOTS
    );

    private static final HouseArmorRenderer PYKE = create(
        "pyke_armor",
        "textures/armor/pyke_armor_layer_1.png",
        "textures/armor/pyke_armor_layer_2.png",
        PykeArmorModelLayer1::new,
        PykeArmorModelLayer2::new,
        -1f,
        GotItems.PYKE_HELMET,
        GotItems.PYKE_CHESTPLATE,
        GotItems.PYKE_LEGGINGS,
        GotItems.PYKE_BOOTS
    );

    private static final HouseArmorRenderer HARLAW = create(
        "harlaw_armor",
        "textures/armor/harlaw_armor_layer_1.png",
        "textures/armor/harlaw_armor_layer_2.png",
        CleganeArmorModelLayer1::new,
        BaratheonArmorModelLayer2::new,
        -1f,
        GotItems.HARLAW_HELMET,
        GotItems.HARLAW_CHESTPLATE,
        GotItems.HARLAW_LEGGINGS,
        GotItems.HARLAW_BOOTS
    );

    /**
     * The one set built by createDyeable: its parts are tinted with the stack's dye colour,
     * falling back to 0xFFA06540 when the stack has none.
     */
    private static final HouseArmorRenderer GAMBESON = createDyeable(
        "gambeson_armor",
        "textures/armor/gambeson_armor_layer_1.png",
        "textures/armor/gambeson_armor_layer_2.png",
        MartellArmorModelLayer1::new,
        MartellArmorModelLayer2::new,
        -1f,
        GotItems.GAMBESON_HELMET,
        GotItems.GAMBESON_CHESTPLATE,
        GotItems.GAMBESON_LEGGINGS,
        GotItems.GAMBESON_BOOTS
    );

    /**
     * createDefault derives every name from the short id: layer ids become
     * agob:the_nights_watch_armor, and textures are the_nights_watch_layer_1.png and
     * the_nights_watch_layer_2.png in two different folders.
     */
    private static final HouseArmorRenderer THE_NIGHTS_WATCH = createDefault(
        "the_nights_watch", GotItems.THE_NIGHTS_WATCH_HELMET, GotItems.THE_NIGHTS_WATCH_CHESTPLATE,
        GotItems.THE_NIGHTS_WATCH_LEGGINGS, GotItems.THE_NIGHTS_WATCH_BOOTS);

    private static final HouseArmorRenderer WILDLING = create("wildling_armor", "textures/armor/wildling_armor_layer_1.png", 
    "textures/armor/wildling_armor_layer_2.png", StarkArmorModelLayer1::new, StarkArmorModelLayer2::new, 
    -1f, GotItems.WILDLING_HELMET, GotItems.WILDLING_CHESTPLATE, GotItems.WILDLING_LEGGINGS, GotItems.WILDLING_BOOTS);
 
    /**
     * Layer 2 path sits under textures/models/armor while layer 1 sits under textures/armor, the
     * same split createDefault produces.
     */
    private static final HouseArmorRenderer TARGARYEN = create("targaryen_armor", "textures/armor/targaryen_layer_1.png", 
    "textures/models/armor/targaryen_layer_2.png", TyrellArmorModelLayer1::new, TyrellArmorModelLayer2::new, 
    -1f, GotItems.TARGARYEN_HELMET, GotItems.TARGARYEN_CHESTPLATE, GotItems.TARGARYEN_LEGGINGS, GotItems.TARGARYEN_BOOTS);
 
     private static final HouseArmorRenderer BRAAVOS = createDefault("braavos",
         GotItems.BRAAVOS_HELMET, GotItems.BRAAVOS_CHESTPLATE,
         GotItems.BRAAVOS_LEGGINGS, GotItems.BRAAVOS_BOOTS);
 
     private static final HouseArmorRenderer PENTOS = createDefault("pentos",
         GotItems.PENTOS_HELMET, GotItems.PENTOS_CHESTPLATE,
         GotItems.PENTOS_LEGGINGS, GotItems.PENTOS_BOOTS);
 
     private static final HouseArmorRenderer VOLANTIS = createDefault("volantis",
         GotItems.VOLANTIS_HELMET, GotItems.VOLANTIS_CHESTPLATE,
         GotItems.VOLANTIS_LEGGINGS, GotItems.VOLANTIS_BOOTS);
 
     private static final HouseArmorRenderer TYROSH = createDefault("tyrosh",
         GotItems.TYROSH_HELMET, GotItems.TYROSH_CHESTPLATE,
         GotItems.TYROSH_LEGGINGS, GotItems.TYROSH_BOOTS);
 
     private static final HouseArmorRenderer MYR = createDefault("myr",
         GotItems.MYR_HELMET, GotItems.MYR_CHESTPLATE,
         GotItems.MYR_LEGGINGS, GotItems.MYR_BOOTS);

    private static final HouseArmorRenderer BLACKFYRE = create("blackfyre_armor", "textures/armor/blackfyre_layer_1.png", 
    "textures/models/armor/blackfyre_layer_2.png", BaratheonArmorModelLayer1::new, MartellArmorModelLayer2::new, 
    -1f, GotItems.BLACKFYRE_HELMET, GotItems.BLACKFYRE_CHESTPLATE, GotItems.BLACKFYRE_LEGGINGS, GotItems.BLACKFYRE_BOOTS);

    private static final HouseArmorRenderer GOLDEN_COMPANY = createDefault("golden_company",
    GotItems.GOLDEN_COMPANY_HELMET, GotItems.GOLDEN_COMPANY_CHESTPLATE,
    GotItems.GOLDEN_COMPANY_LEGGINGS, GotItems.GOLDEN_COMPANY_BOOTS);

    private static final HouseArmorRenderer MEEREEN = createDefault("meereen",
    GotItems.MEEREEN_HELMET, GotItems.MEEREEN_CHESTPLATE,
    GotItems.MEEREEN_LEGGINGS, GotItems.MEEREEN_BOOTS);

    private static final HouseArmorRenderer YUNKAI = createDefault("yunkai",
    GotItems.YUNKAI_HELMET, GotItems.YUNKAI_CHESTPLATE,
    GotItems.YUNKAI_LEGGINGS, GotItems.YUNKAI_BOOTS);

    private static final HouseArmorRenderer ASTAPOR = createDefault("astapor",
    GotItems.ASTAPOR_HELMET, GotItems.ASTAPOR_CHESTPLATE,
    GotItems.ASTAPOR_LEGGINGS, GotItems.ASTAPOR_BOOTS);

    private static final HouseArmorRenderer QARTH = createDefault("qarth",
    GotItems.QARTH_HELMET, GotItems.QARTH_CHESTPLATE,
    GotItems.QARTH_LEGGINGS, GotItems.QARTH_BOOTS);
 
    /**
     * Layer ids built in create; register binds model data to them, and getLayer1Model and
     * getLayer2Model read the baked parts back through them.
     */
    private final class_5601 layer1Id;
    private final class_5601 layer2Id;
    /**
     * Full texture ids; render uses layer 1 for slots field_6169, field_6174 and field_6166, and
     * layer 2 for field_6172.
     */
    private final class_2960 layer1Texture;
    private final class_2960 layer2Texture;
    /**
     * Each wraps the root part fetched for the matching layer id, so it must expect the same part
     * tree as the provider passed to register for that layer.
     */
    private final Function<class_630, class_572<class_1309>> layer1Factory;
    private final Function<class_630, class_572<class_1309>> layer2Factory;
    /**
     * Added to the wearer's head pivot Y when drawing slot field_6169; every set here passes -1f,
     * so a wearer pivot of 0 becomes -1.
     */
    private final float headPivotOffset;

    /**
     * Built on first use and then reused for every later draw by this renderer, so one model
     * instance serves several slots.
     */
    private class_572<class_1309> layer1Model;
    private class_572<class_1309> layer2Model;
    /**
     * Set by the factory methods after construction and passed to ArmorRenderer.register;
     * helmet-only sets hold just the helmet.
     */
    private class_1792[] items;
    /**
     * True only for renderers made by createDyeable; switches render to renderDyedPart.
     */
    private boolean dyeable;

    /**
     * Private: every instance comes from create, which fills items afterwards; dyeable stays false
     * unless createDyeable sets it.
     */
    private HouseArmorRenderer(class_5601 layer1Id, class_5601 layer2Id,
                              class_2960 layer1Texture, class_2960 layer2Texture,
                              Function<class_630, class_572<class_1309>> layer1Factory,
                              Function<class_630, class_572<class_1309>> layer2Factory,
                              float headPivotOffset) {
        this.layer1Id = layer1Id;
        this.layer2Id = layer2Id;
        this.layer1Texture = layer1Texture;
        this.layer2Texture = layer2Texture;
        this.layer1Factory = layer1Factory;
        this.layer2Factory = layer2Factory;
        this.headPivotOffset = headPivotOffset;
    }

    /** Registers the model layers and armor renderers of every set. */
    public static void initialize() {
        // By the time this body runs, all static renderers exist but none has built a model yet.
        // Each call's providers must match the factories given to that renderer in create, or the
        // factory would receive a part tree of another shape.
        register(LANNISTER, LannisterArmorModelLayer1::getTexturedModelData, LannisterArmorModelLayer2::getTexturedModelData);
        register(ARRYN, ArrynArmorModelLayer1::getTexturedModelData, ArrynArmorModelLayer2::getTexturedModelData);
        register(BARATHEON, BaratheonArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(BARATHEON_STAG, BaratheonStagArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(CLEGANE, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(MARBRAND, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(TYRELL, TyrellArmorModelLayer1::getTexturedModelData, TyrellArmorModelLayer2::getTexturedModelData);
        register(HIGHTOWER, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(DRAGONSTONE, DragonstoneArmorModelLayer1::getTexturedModelData, DragonstoneArmorModelLayer2::getTexturedModelData);
        register(VELARYON, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(KINGSGUARD, ArrynArmorModelLayer1::getTexturedModelData, ArrynArmorModelLayer2::getTexturedModelData);
        register(TULLY, TullyArmorModelLayer1::getTexturedModelData, TullyArmorModelLayer2::getTexturedModelData);
        register(BLACKWOOD, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(STARK, StarkArmorModelLayer1::getTexturedModelData, StarkArmorModelLayer2::getTexturedModelData);
        register(KARSTARK, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(MARTELL, MartellArmorModelLayer1::getTexturedModelData, MartellArmorModelLayer2::getTexturedModelData);
        register(DAYNE, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(YRONWOOD, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(FAITHMILITANT, MartellArmorModelLayer1::getTexturedModelData, MartellArmorModelLayer2::getTexturedModelData);
        register(GOLDCLOAK, MartellArmorModelLayer1::getTexturedModelData, MartellArmorModelLayer2::getTexturedModelData);
        register(PYKE, PykeArmorModelLayer1::getTexturedModelData, PykeArmorModelLayer2::getTexturedModelData);
        register(HARLAW, CleganeArmorModelLayer1::getTexturedModelData, BaratheonArmorModelLayer2::getTexturedModelData);
        register(GAMBESON, MartellArmorModelLayer1::getTexturedModelData, MartellArmorModelLayer2::getTexturedModelData);

        // registerDefault pairs with createDefault; both use the Martell model classes.
        registerDefault(THE_NIGHTS_WATCH);

        register(WILDLING, StarkArmorModelLayer1::getTexturedModelData, StarkArmorModelLayer2::getTexturedModelData);
        register(TARGARYEN, TyrellArmorModelLayer1::getTexturedModelData, TyrellArmorModelLayer2::getTexturedModelData);

        registerDefault(BRAAVOS);
        registerDefault(PENTOS);
        registerDefault(VOLANTIS);
        registerDefault(TYROSH);
        registerDefault(MYR);

        register(BLACKFYRE, BaratheonArmorModelLayer1::getTexturedModelData, MartellArmorModelLayer2::getTexturedModelData);

        registerDefault(GOLDEN_COMPANY);
        registerDefault(MEEREEN);
        registerDefault(YUNKAI);
        registerDefault(ASTAPOR);
        registerDefault(QARTH);
    }

    /**
     * Draws one equipped stack: the stack is published to RuneGlintTextures for the duration, the
     * model chosen for the slot takes the wearer's state, every part is hidden, and only the
     * slot's parts are shown again before drawing with the slot's texture.
     */
    @Override
    public void render(class_4587 matrices, class_4597 vertexConsumers,
                       class_1799 stack, class_1309 entity, class_1304 slot, int light,
                       class_572<class_1309> contextModel) {
        // Paired with clearCurrentStack at the end, which is reached on every normal path,
        // including slots that draw nothing.
        RuneGlintTextures.pushCurrentStack(stack);
        class_572<class_1309> model = resolveModel(stack, slot);

        // Copies the wearer model's state onto the chosen armour model so the armour follows its
        // pose.
        contextModel.method_2818(model);
        // Hides every part first; the switch shows again only those for this slot, so a layer 1
        // model shared by three slots never draws parts left visible from another slot.
        model.method_2805(false);

        class_2960 texture = null;
        switch (slot) {
            case field_6169 -> {
                // Sets the head pivot from the wearer's head pivot plus headPivotOffset,
                // overriding the copied value; e.g. 0 + (-1f) = -1.
                model.field_3398.field_3656 = contextModel.field_3398.field_3656 + this.headPivotOffset;
                model.field_3398.field_3665 = true;
                texture = layer1Texture;
            }
            // Shows the body part and both arm parts, using layer 1.
            case field_6174 -> {
                model.field_3391.field_3665 = true;
                model.field_3401.field_3665 = true;
                model.field_27433.field_3665 = true;
                texture = layer1Texture;
            }
            // Slot field_6172 gets the layer 2 model from resolveModel and the layer 2 texture,
            // and shows the body part and both leg parts.
            case field_6172 -> {
                model.field_3391.field_3665 = true;
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
                texture = layer2Texture;
            }
            // Shows both leg parts, but with the layer 1 model and texture.
            case field_6166 -> {
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
                texture = layer1Texture;
            }
            // Any other slot leaves texture null, so neither armour nor cape is drawn.
            default -> {
            }
        }

        if (texture != null) {
            if (this.dyeable) {
                renderDyedPart(matrices, vertexConsumers, light, stack, model, texture);
            } else {
                ArmorRenderer.renderPart(matrices, vertexConsumers, light, stack, model, texture);
            }

            // Looked up for every slot but used only for field_6174; the cape is drawn after the
            // chestplate and takes the same model's body part as its anchor.
            class_2960 capeTexture = getCapeTexture(stack);
            if (slot == class_1304.field_6174 && capeTexture != null) {
                renderCape(matrices, vertexConsumers, light, entity, model, capeTexture);
            }
        }
        RuneGlintTextures.clearCurrentStack();
    }

    private static void renderDyedPart(class_4587 matrices, class_4597 vertexConsumers, int light,
                                       class_1799 stack, class_572<class_1309> model, class_2960 texture) {
        // OR-ing with 0xFF000000 forces full alpha, so the tint is always opaque; an undyed stack
        // gets 0xFFA06540, which already has full alpha and passes through unchanged.
        int color = 0xFF000000 | class_9282.method_57470(stack, 0xFFA06540);
        // Takes the render layer from the model for this texture; the draw below passes the
        // default overlay value and the packed colour.
        class_4588 consumer = vertexConsumers.getBuffer(model.method_23500(texture));
        model.method_2828(matrices, consumer, light, class_4608.field_21444, color);
    }

    /**
     * Chooses the model for a slot: the Kingsguard helmet on field_6169 borrows TYRELL's layer 1
     * model, field_6172 gets this renderer's layer 2 model, and every other slot gets its layer 1
     * model.
     */
    private class_572<class_1309> resolveModel(class_1799 stack, class_1304 slot) {
        if (slot == class_1304.field_6169 && stack.method_31574(GotItems.KINGSGUARD_HELMET)) {
            return TYRELL.getLayer1Model();
        }
        return slot == class_1304.field_6172 ? getLayer2Model() : getLayer1Model();
    }

    /**
     * First match wins; any other stack, including every non-chestplate, gets null and so no cape.
     */
    private static class_2960 getCapeTexture(class_1799 stack) {
        if (stack.method_31574(GotItems.LANNISTER_CHESTPLATE)) return LANNISTER_CAPE_TEXTURE;
        if (stack.method_31574(GotItems.STARK_CHESTPLATE)) return STARK_CAPE_TEXTURE;
        if (stack.method_31574(GotItems.DRAGONSTONE_CHESTPLATE)) return DRAGONSTONE_CAPE_TEXTURE;
        if (stack.method_31574(GotItems.KINGSGUARD_CHESTPLATE)) return KINGSGUARD_CAPE_TEXTURE;
        if (stack.method_31574(GotItems.PYKE_CHESTPLATE)) return PYKE_CAPE_TEXTURE;
        if (stack.method_31574(GotItems.GOLDCLOAK_CHESTPLATE)) return GOLDCLOAK_CAPE_TEXTURE;
        return null;
    }

    private static void renderCape(class_4587 matrices, class_4597 vertexConsumers, int light,
                                   class_1309 entity, class_572<class_1309> model, class_2960 capeTexture) {
        // Per-entity cloth state from the physics registry; only its bend value shapes the cape
        // here.
        CapeClothState state = ClientPhysicsRegistry.tickLannisterCape(entity);
        // The cape draws into its own buffer from class_1921.method_23578 with the cape texture,
        // not into the armour model's layer.
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23578(capeTexture));
        // Push and the pop below bracket the body transform and pivot offset, so later drawing
        // keeps the caller's matrix.
        matrices.method_22903();
        // Applies the body part's transform so the cape moves with the torso as posed by the
        // wearer's model.
        model.field_3391.method_22703(matrices);
        matrices.method_46416(0.0F, CAPE_PIVOT_Y, CAPE_PIVOT_Z);
        renderCapeCloth(matrices, consumer, light, state.bend());
        matrices.method_22909();
    }

    // Draws the cape as horizontal strips whose depth grows with the square of the distance from the top.
    private static void renderCapeCloth(class_4587 matrices, class_4588 consumer, int light, float bend) {
        // Strip i spans t from i/10 to (i+1)/10, so neighbouring strips share edge positions and
        // the cloth shows no gaps.
        int strips = 10;
        float halfWidth = CAPE_WIDTH / 2.0F;
        for (int i = 0; i < strips; i++) {
            float t0 = (float)i / (float)strips;
            float t1 = (float)(i + 1) / (float)strips;
            // y runs from -0.3125 at t = 0 to 0.875 at t = 1; strip 0, for example, spans -0.3125
            // to -0.19375.
            float y0 = class_3532.method_16439(t0, -0.3125F, 0.875F);
            float y1 = class_3532.method_16439(t1, -0.3125F, 0.875F);
            // With bend = 1, z is -0.125 at the top, 0.125 at t = 0.5 and 0.875 at the bottom;
            // with bend = 0 the cape is a flat plane at CAPE_PLANE_Z.
            float z0 = CAPE_PLANE_Z + capeCurve(t0) * bend;
            float z1 = CAPE_PLANE_Z + capeCurve(t1) * bend;
            // Texture v runs from 0 down to 0.59375 and u spans 0 to 10/64 across, so each strip
            // maps to a tenth of that band.
            float v0 = class_3532.method_16439(t0, 0.0F, 0.59375F);
            float v1 = class_3532.method_16439(t1, 0.0F, 0.59375F);
            // Corners go +x top, -x top, -x bottom, +x bottom, each with normal (0, 0, -1) and the
            // default overlay; the normal stays the same however much the bend tilts a strip.
            EntityRenderGeometry.emitQuad(
                    consumer,
                    matrices,
                    light,
                    class_4608.field_21444,
                    0.0F, 0.0F, -1.0F,
                    halfWidth, y0, z0, 10.0F / 64.0F, v0,
                    -halfWidth, y0, z0, 0.0F, v0,
                    -halfWidth, y1, z1, 0.0F, v1,
                    halfWidth, y1, z1, 10.0F / 64.0F, v1
            );
        }
    }

    /**
     * t squared gives 0 at the top, 0.25 at the middle and 1 at the bottom, so three quarters of
     * the offset lands in the lower half.
     */
    private static float capeCurve(float t) {
        return t * t;
    }

    /**
     * On first call, fetches the baked root part for layer1Id from the client's entity model
     * loader and wraps it with layer1Factory; this needs the layer registered by initialize and
     * models loaded, and it is only reached from render through resolveModel.
     */
    private class_572<class_1309> getLayer1Model() {
        if (layer1Model == null) {
            layer1Model = layer1Factory.apply(class_310.method_1551().method_31974().method_32072(layer1Id));
        }
        return layer1Model;
    }

    /**
     * Same lazy build for layer 2, used only for slot field_6172.
     */
    private class_572<class_1309> getLayer2Model() {
        if (layer2Model == null) {
            layer2Model = layer2Factory.apply(class_310.method_1551().method_31974().method_32072(layer2Id));
        }
        return layer2Model;
    }

    /**
     * Builds both layer ids from agob:<id> with names layer_1 and layer_2, puts the agob namespace
     * on both texture paths as given, and stores the four items in slot order; e.g.
     * lannister_armor gives texture agob:textures/armor/armor_layer_1.png.
     */
    private static HouseArmorRenderer create(
        String id,
        String layer1Texture,
        String layer2Texture,
        Function<class_630, class_572<class_1309>> layer1Factory,
        Function<class_630, class_572<class_1309>> layer2Factory,
        float headPivotOffset,
        class_1792 helmet,
        class_1792 chestplate,
        class_1792 leggings,
        class_1792 boots
    ) {
        class_5601 layer1Id = new class_5601(class_2960.method_60655("agob", id), "layer_1");
        class_5601 layer2Id = new class_5601(class_2960.method_60655("agob", id), "layer_2");
        HouseArmorRenderer renderer = new HouseArmorRenderer(
            layer1Id,
            layer2Id,
            class_2960.method_60655("agob", layer1Texture),
            class_2960.method_60655("agob", layer2Texture),
            layer1Factory,
            layer2Factory,
            headPivotOffset
        );
        renderer.items = new class_1792[]{helmet, chestplate, leggings, boots};
        return renderer;
    }

    // Default texture file names with the Martell models.
    private static HouseArmorRenderer createDefault(String id, class_1792 helmet, class_1792 chestplate, class_1792 leggings, class_1792 boots) {
        // Example: id pentos gives layer ids under agob:pentos_armor,
        // agob:textures/armor/pentos_layer_1.png and
        // agob:textures/models/armor/pentos_layer_2.png.
        return create(id + "_armor",
            "textures/armor/" + id + "_layer_1.png",
            "textures/models/armor/" + id + "_layer_2.png",
            MartellArmorModelLayer1::new, MartellArmorModelLayer2::new, -1f,
            helmet, chestplate, leggings, boots);
    }

    /**
     * Calls create with the helmet in all four places, then replaces the item list with the helmet
     * alone, so only that one item is bound to this renderer at registration.
     */
    private static HouseArmorRenderer createHelmet(String id, String layer1Texture, String layer2Texture,
                                                  Function<class_630, class_572<class_1309>> layer1Factory,
                                                  Function<class_630, class_572<class_1309>> layer2Factory,
                                                  float headPivotOffset, class_1792 helmet) {
        HouseArmorRenderer renderer = create(id, layer1Texture, layer2Texture, layer1Factory, layer2Factory,
            headPivotOffset, helmet, helmet, helmet, helmet);
        renderer.items = new class_1792[]{helmet};
        return renderer;
    }

    /**
     * Same as create, then sets dyeable so render tints parts through renderDyedPart instead of
     * ArmorRenderer.renderPart.
     */
    private static HouseArmorRenderer createDyeable(String id, String layer1Texture, String layer2Texture,
                                                    Function<class_630, class_572<class_1309>> layer1Factory,
                                                    Function<class_630, class_572<class_1309>> layer2Factory,
                                                    float headPivotOffset, class_1792 helmet, class_1792 chestplate,
                                                    class_1792 leggings, class_1792 boots) {
        HouseArmorRenderer renderer = create(id, layer1Texture, layer2Texture, layer1Factory, layer2Factory,
            headPivotOffset, helmet, chestplate, leggings, boots);
        renderer.dyeable = true;
        return renderer;
    }

    /**
     * Binds both layer ids to their model data providers, then binds every item in renderer.items
     * to this renderer; the providers must match the factories stored in the renderer.
     */
    private static void register(HouseArmorRenderer renderer,
                                 EntityModelLayerRegistry.TexturedModelDataProvider layer1Provider,
                                 EntityModelLayerRegistry.TexturedModelDataProvider layer2Provider) {
        EntityModelLayerRegistry.registerModelLayer(renderer.layer1Id, layer1Provider);
        EntityModelLayerRegistry.registerModelLayer(renderer.layer2Id, layer2Provider);
        ArmorRenderer.register(renderer, renderer.items);
    }

    /**
     * Matches createDefault, whose factories are the Martell classes that fit these providers.
     */
    private static void registerDefault(HouseArmorRenderer renderer) {
        register(renderer, MartellArmorModelLayer1::getTexturedModelData, MartellArmorModelLayer2::getTexturedModelData);
    }
}
