/*
 * Defines the fixed set of village resources and registers them in one shared registry as the
 * class loads: three crops, horses, six wood types and three ores. Crop, wood and ore entries are
 * built with an item, while horses take only an id and a translation key. Other code can look up a
 * resource by id, list all of them, or add more through the public register method.
 */
package trep.got.registry;

import java.util.Collection;

import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import trep.got.village.resource.CropVillageResource;
import trep.got.village.resource.HorseVillageResource;
import trep.got.village.resource.OreVillageResource;
import trep.got.village.resource.VillageResource;
import trep.got.village.resource.VillageResourceRegistry;
import trep.got.village.resource.WoodVillageResource;

public final class GotVillageResources {
    /**
     * Must stay declared above the constants. Static initializers run in textual order, so moving
     * it lower would leave register calling into a null registry during class loading.
     */
    private static final VillageResourceRegistry REGISTRY = new VillageResourceRegistry();

    /**
     * Example: wheat gets id agob:wheat, translation key resource.agob.wheat and item field_8861,
     * and every following entry pairs its id path and key suffix the same way.
     */
    public static final VillageResource WHEAT = register(new CropVillageResource(
            class_2960.method_60655("agob", "wheat"),
            class_2561.method_43471("resource.agob.wheat"),
            class_1802.field_8861
    ));
    public static final VillageResource CARROTS = register(new CropVillageResource(
            class_2960.method_60655("agob", "carrots"),
            class_2561.method_43471("resource.agob.carrots"),
            class_1802.field_8179
    ));
    public static final VillageResource POTATOES = register(new CropVillageResource(
            class_2960.method_60655("agob", "potatoes"),
            class_2561.method_43471("resource.agob.potatoes"),
            class_1802.field_8567
    ));
    /**
     * Unlike the crop, wood and ore entries, horses are built without an item argument.
     */
    public static final VillageResource HORSES = register(new HorseVillageResource(
            class_2960.method_60655("agob", "horses"),
            class_2561.method_43471("resource.agob.horses")
    ));
    public static final VillageResource WOOD_OAK = register(new WoodVillageResource(
            class_2960.method_60655("agob", "wood_oak"),
            class_2561.method_43471("resource.agob.wood_oak"),
            class_1802.field_8583
    ));
    public static final VillageResource WOOD_SPRUCE = register(new WoodVillageResource(
            class_2960.method_60655("agob", "wood_spruce"),
            class_2561.method_43471("resource.agob.wood_spruce"),
            class_1802.field_8684
    ));
    public static final VillageResource WOOD_BIRCH = register(new WoodVillageResource(
            class_2960.method_60655("agob", "wood_birch"),
            class_2561.method_43471("resource.agob.wood_birch"),
            class_1802.field_8170
    ));
    public static final VillageResource WOOD_JUNGLE = register(new WoodVillageResource(
            class_2960.method_60655("agob", "wood_jungle"),
            class_2561.method_43471("resource.agob.wood_jungle"),
            class_1802.field_8125
    ));
    public static final VillageResource WOOD_ACACIA = register(new WoodVillageResource(
            class_2960.method_60655("agob", "wood_acacia"),
            class_2561.method_43471("resource.agob.wood_acacia"),
            class_1802.field_8820
    ));
    public static final VillageResource WOOD_DARK_OAK = register(new WoodVillageResource(
            class_2960.method_60655("agob", "wood_dark_oak"),
            class_2561.method_43471("resource.agob.wood_dark_oak"),
            class_1802.field_8652
    ));
    public static final VillageResource COPPER_ORE = register(new OreVillageResource(
            class_2960.method_60655("agob", "copper_ore"),
            class_2561.method_43471("resource.agob.copper_ore"),
            class_1802.field_33401
    ));
    public static final VillageResource IRON_ORE = register(new OreVillageResource(
            class_2960.method_60655("agob", "iron_ore"),
            class_2561.method_43471("resource.agob.iron_ore"),
            class_1802.field_33400
    ));
    public static final VillageResource GOLD_ORE = register(new OreVillageResource(
            class_2960.method_60655("agob", "gold_ore"),
            class_2561.method_43471("resource.agob.gold_ore"),
            class_1802.field_33402
    ));

    private GotVillageResources() {
    }

    /**
     * Each constant stores whatever the registry's register call returns, not necessarily the
     * object passed in.
     */
    public static VillageResource register(VillageResource resource) {
        return REGISTRY.register(resource);
    }

    public static VillageResource get(class_2960 id) {
        // A null id returns null without reaching the registry.
        return id == null ? null : REGISTRY.get(id);
    }

    public static Collection<VillageResource> getAll() {
        return REGISTRY.getAll();
    }
}
