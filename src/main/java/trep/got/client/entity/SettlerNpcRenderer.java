/*
 * Draws settler NPCs as player-shaped models whose arm width and skin come from the entity's
 * character option. The constructor builds a wide-arm and a slim-arm model, adds three feature
 * renderers, and captures a fallback skin once. Each render call first picks the model through
 * usesSmallArms and then defers to the superclass. method_3931 turns the option's preview skin
 * into a texture through CustomPlayerSkinResolver, or uses the fallback skin when there is no
 * preview.
 */
package trep.got.client.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3887;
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
import trep.got.entity.SettlerNpcEntity;

// Renderer for settler NPCs with player-derived skins and variant-aware texturing.
@Environment(EnvType.CLIENT)
public final class SettlerNpcRenderer extends class_922<SettlerNpcEntity, class_591<SettlerNpcEntity>> {
    /**
     * Holds the model the superclass was built with (the non-slim one), so render can switch back
     * to it after drawing a slim settler.
     */
    private final class_591<SettlerNpcEntity> wideModel;
    private final class_591<SettlerNpcEntity> slimModel;
    /**
     * Captured once in the constructor, so later changes to the local player's skin are not picked
     * up by this renderer.
     */
    private final class_8685 fallbackSkin;

    public SettlerNpcRenderer(class_5617.class_5618 context) {
        super(context, new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27577), false), 0.5f);
        this.wideModel = this.field_4737;
        this.slimModel = new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27581), true);
        this.method_4046((class_3887) new class_970(
            this,
            new class_572(context.method_32167(class_5602.field_27579)),
            new class_572(context.method_32167(class_5602.field_27580)),
            context.method_48481()
        ));
        // Render held items.
        this.method_4046(new class_989<>(this, context.method_43338()));
        this.method_4046(new KingdomNpcIndicatorFeatureRenderer<>(this, context.method_32168(), context.method_32166()));

        // Fallback skin is the local player's skin, or a default skin derived from a fixed UUID when no player exists.
        class_310 client = class_310.method_1551();
        this.fallbackSkin = client.field_1724 != null
            ? client.field_1724.method_52814()
            : class_1068.method_4648(UUID.nameUUIDFromBytes("settler_npc".getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void method_4054(SettlerNpcEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // The renderer is shared by every settler, so the model field is reset on each call;
        // without this, a slim settler would leave the next wide one drawn slim. A null option
        // gives false, so the wide model is used.
        this.field_4737 = usesSmallArms(entity) ? this.slimModel : this.wideModel;
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(SettlerNpcEntity entity) {
        CharacterSelectionOption option = entity.getCharacterOption();
        class_2960 previewTexture = option != null ? option.previewSkinTexture() : null;
        // Use the fallback skin when the selected variant does not provide one.
        if (previewTexture == null) {
            return this.fallbackSkin.comp_1626();
        }
        // option is non-null here, because a non-null previewTexture can only come from a non-null
        // option; the option's smallArms flag and the fallback skin are passed along with the
        // preview texture.
        return CustomPlayerSkinResolver.resolve(
            class_310.method_1551(),
            previewTexture,
            option.smallArms(),
            this.fallbackSkin,
            "settler_npc"
        ).comp_1626();
    }

    @Override
    protected boolean method_4055(SettlerNpcEntity entity) {
        // Returns false for every settler, whatever its state.
        return false;
    }

    /**
     * A settler with no character option counts as wide-armed.
     */
    private static boolean usesSmallArms(SettlerNpcEntity entity) {
        CharacterSelectionOption option = entity.getCharacterOption();
        return option != null && option.smallArms();
    }
}
