/*
 * Renders troop entities as player-shaped figures with armor, held-item and kingdom-indicator
 * layers, choosing a slim or wide arm model and a skin for each entity. Both the arm shape and the
 * preview skin come from the entity's kingdom option, looked up through GotCharacterOptions. The
 * troop definition's own skin texture, when set, takes priority over that preview skin. A fallback
 * skin captured once at construction covers entities with no texture at all, and it is also handed
 * to the skin resolver.
 */
package trep.got.client.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_8685;
import net.minecraft.class_922;
import net.minecraft.class_970;
import net.minecraft.class_989;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CustomPlayerSkinResolver;
import trep.got.entity.DynamicTroopEntity;
import trep.got.registry.GotCharacterOptions;
import trep.got.troop.DynamicTroopDefinition;

@Environment(EnvType.CLIENT)
public final class DynamicTroopRenderer extends class_922<DynamicTroopEntity, class_591<DynamicTroopEntity>> {
    /**
     * Model built by the parent constructor from the wide-arm layer; it is kept so render can
     * switch back to it after drawing with slimModel.
     */
    private final class_591<DynamicTroopEntity> wideModel;
    private final class_591<DynamicTroopEntity> slimModel;
    /**
     * Fixed at construction: the local player's skin if a player exists then, otherwise the
     * default skin for the UUID hashed from "dynamic_troop", which gives the same skin on every
     * run.
     */
    private final class_8685 fallbackSkin;

    @SuppressWarnings("unchecked")
    public DynamicTroopRenderer(class_5617.class_5618 context) {
        super(context, new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27577), false), 0.5F);
        this.wideModel = this.method_4038();
        this.slimModel = new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27581), true);
        this.method_4046(new class_970(
            this,
            new class_572(context.method_32167(class_5602.field_27579)),
            new class_572(context.method_32167(class_5602.field_27580)),
            context.method_48481()
        ));
        this.method_4046(new class_989<>(this, context.method_43338()));
        this.method_4046(new KingdomNpcIndicatorFeatureRenderer<>(this, context.method_32168(), context.method_32166()));

        class_310 client = class_310.method_1551();
        this.fallbackSkin = client.field_1724 != null
            ? client.field_1724.method_52814()
            : class_1068.method_4648(UUID.nameUUIDFromBytes("dynamic_troop".getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void method_4054(DynamicTroopEntity livingEntity, float yaw, float tickDelta, class_4587 matrixStack, class_4597 vertexConsumerProvider, int light) {
        // The model field is shared by every entity this renderer draws, so it is reassigned on
        // each call; without this, the previous entity's arm shape would carry over.
        this.field_4737 = usesSmallArms(livingEntity) ? this.slimModel : this.wideModel;
        super.method_4054(livingEntity, yaw, tickDelta, matrixStack, vertexConsumerProvider, light);
    }

    @Override
    public class_2960 method_3931(DynamicTroopEntity entity) {
        CharacterSelectionOption option = kingdomOption(entity);
        DynamicTroopDefinition definition = entity.getTroopDefinition();
        // Order of precedence is definition skin, then kingdom preview skin, then fallback; for
        // example, a troop whose definition has no skin and whose kingdom has no registered option
        // gets the fallback skin.
        class_2960 texture = definition != null && definition.skinTexture() != null
            ? definition.skinTexture()
            : option != null ? option.previewSkinTexture() : null;
        if (texture == null) {
            return this.fallbackSkin.comp_1626();
        }
        // The arm flag given to the resolver comes from the kingdom option even when the texture
        // came from the definition, so it matches the model chosen in render.
        return CustomPlayerSkinResolver.resolve(
            class_310.method_1551(),
            texture,
            option != null && option.smallArms(),
            this.fallbackSkin,
            "dynamic_troop"
        ).comp_1626();
    }

    @Override
    protected boolean method_4055(DynamicTroopEntity entity) {
        // Returning false suppresses the name label for every troop.
        return false;
    }

    private static boolean usesSmallArms(DynamicTroopEntity entity) {
        CharacterSelectionOption option = kingdomOption(entity);
        return option != null && option.smallArms();
    }

    private static CharacterSelectionOption kingdomOption(DynamicTroopEntity entity) {
        // Returns null when no option is registered for the kingdom id, and both callers check for
        // that.
        return GotCharacterOptions.getByKingdomId(entity.getKingdomId());
    }
}
