/*
 * Renders any AbstractWorldEventNpcEntity subtype with a player-shaped
 * AgobCombatPlayerEntityModel, two added feature layers, and whatever texture the entity reports.
 * Because the class is generic, one class serves every NPC subtype, and texture choice rests
 * entirely with getTextureId.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3887;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_922;
import net.minecraft.class_970;
import net.minecraft.class_989;

import trep.got.entity.AbstractWorldEventNpcEntity;

@Environment(EnvType.CLIENT)
public final class WorldEventNpcRenderer<T extends AbstractWorldEventNpcEntity> extends class_922<T, class_591<T>> {
    public WorldEventNpcRenderer(class_5617.class_5618 context) {
        super(context, new AgobCombatPlayerEntityModel<>(context.method_32167(class_5602.field_27577), false), 0.5F);
        // The first layer gets two separate class_572 models baked from two different layer
        // constants, plus method_48481 from the context.
        this.method_4046((class_3887) new class_970(
            this,
            new class_572(context.method_32167(class_5602.field_27579)),
            new class_572(context.method_32167(class_5602.field_27580)),
            context.method_48481()
        ));
        // The second layer is added after the first, using method_43338 from the context.
        this.method_4046((class_3887) new class_989(this, context.method_43338()));
    }

    @Override
    public class_2960 method_3931(T entity) {
        // Nothing is cached here; the entity's getTextureId is read on every call.
        return entity.getTextureId();
    }

    @Override
    protected boolean method_4055(T entity) {
        // Returns false for every NPC, as the war placeholder renderer does.
        return false;
    }
}
