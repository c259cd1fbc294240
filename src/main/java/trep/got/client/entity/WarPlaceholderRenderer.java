/*
 * Draws a war placeholder entity with a player-shaped model, using a texture picked by its preview
 * mode. The mode selects one of three bundled textures. CustomPlayerSkinResolver then turns that
 * into the final id, with a fallback skin fixed when the renderer is built. The render layer is
 * built from the same id, and method_4055 returns false for every entity.
 */
package trep.got.client.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_8685;
import net.minecraft.class_922;

import trep.got.client.character.CustomPlayerSkinResolver;
import trep.got.entity.WarPlaceholderEntity;

@Environment(EnvType.CLIENT)
public final class WarPlaceholderRenderer extends class_922<WarPlaceholderEntity, class_591<WarPlaceholderEntity>> {
    private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/entity/npc/war_placeholder.png");
    private static final class_2960 INVADE_TEXTURE = class_2960.method_60655("agob", "textures/entity/npc/war_placeholder_invade.png");
    private static final class_2960 RAID_TEXTURE = class_2960.method_60655("agob", "textures/entity/npc/war_placeholder_raid.png");

    private final class_8685 fallbackSkin;

    public WarPlaceholderRenderer(class_5617.class_5618 context) {
        // The model is baked from the class_5602.field_27577 layer with false as its flag, and
        // 0.0f is passed as the last argument.
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.0f);
        class_310 client = class_310.method_1551();
        // The fallback is taken once, at construction: the current field_1724's skin if one
        // exists, otherwise method_4648 with a UUID derived from a fixed name, which is the same
        // on every run.
        this.fallbackSkin = client.field_1724 != null
            ? client.field_1724.method_52814()
            : class_1068.method_4648(UUID.nameUUIDFromBytes("war_placeholder".getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public class_2960 method_3931(WarPlaceholderEntity entity) {
        // Each of the three preview modes maps to its own bundled texture; this switch expression
        // must stay exhaustive over them.
        class_2960 textureId = switch (entity.getPreviewMode()) {
            case INVADE -> INVADE_TEXTURE;
            case RAID -> RAID_TEXTURE;
            case NORMAL -> TEXTURE;
        };
        // The resolver runs on every lookup, with the chosen id, false, the fixed fallback and the
        // name war_placeholder. comp_1626 of its result is returned.
        return CustomPlayerSkinResolver.resolve(class_310.method_1551(), textureId, false, this.fallbackSkin, "war_placeholder").comp_1626();
    }

    @Override
    protected class_1921 method_24302(WarPlaceholderEntity entity, boolean showBody, boolean translucent, boolean showOutline) {
        // The layer is built from method_3931, so it always follows the same mode and resolver
        // result as the texture.
        return class_1921.method_23580(this.method_3931(entity));
    }

    @Override
    protected boolean method_4055(WarPlaceholderEntity entity) {
        return false;
    }
}
