/*
 * Renders dynasty NPCs as player-shaped figures wearing the skin of the player stored as their
 * owner, with the same armor, held-item and kingdom-indicator layers as the troop renderer. The
 * arm model follows the entity's own small-arms flag. The skin is looked up by owner UUID, first
 * against the local player, then the server's player list, and finally the default skin for that
 * UUID.
 */
package trep.got.client.entity;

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
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_922;
import net.minecraft.class_970;
import net.minecraft.class_989;

import trep.got.entity.AbstractDynastyNpcEntity;

@Environment(EnvType.CLIENT)
public final class DynastyNpcRenderer<T extends AbstractDynastyNpcEntity> extends class_922<T, class_591<T>> {
    private final class_591<T> wideModel;
    private final class_591<T> slimModel;

    @SuppressWarnings("unchecked")
    public DynastyNpcRenderer(class_5617.class_5618 context) {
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
    }

    @Override
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // The model field is shared across entities, so it is set on every call; a null entity
        // falls back to the wide model.
        this.field_4737 = entity != null && entity.isOwnerSmallArms() ? this.slimModel : this.wideModel;
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(T entity) {
        class_8685 ownerSkin = resolveOwnerSkin(entity);
        // Null means there is no usable owner, and such an NPC gets the generic default skin
        // texture rather than one derived from a UUID.
        return ownerSkin == null
            ? class_1068.method_4649()
            : ownerSkin.comp_1626();
    }

    @Override
    protected boolean method_4055(T entity) {
        return false;
    }

    private static class_8685 resolveOwnerSkin(AbstractDynastyNpcEntity entity) {
        // A blank owner string means the NPC has no owner recorded.
        if (entity == null || entity.getOwnerPlayerUuid().isBlank()) {
            return null;
        }

        class_310 client = class_310.method_1551();
        try {
            // Text that is not a UUID throws IllegalArgumentException, which is caught below, so a
            // malformed value renders the default skin instead of failing the frame.
            UUID ownerUuid = UUID.fromString(entity.getOwnerPlayerUuid());
            if (client.field_1724 != null && ownerUuid.equals(client.field_1724.method_5667())) {
                return client.field_1724.method_52814();
            }
            // The player list is only consulted when a network handler exists.
            if (client.method_1562() != null) {
                class_640 entry = client.method_1562().method_2871(ownerUuid);
                if (entry != null) {
                    return entry.method_52810();
                }
            }
            // Owners not found locally or in the player list still get a stable default skin
            // derived from their UUID.
            return class_1068.method_4648(ownerUuid);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
