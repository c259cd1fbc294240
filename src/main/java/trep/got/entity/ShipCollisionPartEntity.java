/*
 * A small collision entity tied to a ShipEntity by that ship's numeric id from method_5628 and a
 * part index. Both are kept as tracked ints and saved to NBT as owner_id and part_index. The owner
 * is looked up in the world by id on each use. The collision box field feeds both method_33332 and
 * the size from method_18377. When ticked as a world entity, the part removes itself at once.
 */
package trep.got.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import trep.got.registry.GotEntities;

public final class ShipCollisionPartEntity extends class_1297 {
    /**
     * OWNER_ID defaults to -1. getOwner returns null whenever the id does not resolve to a
     * ShipEntity in this world.
     */
    private static final class_2940<Integer> OWNER_ID = class_2945.method_12791(ShipCollisionPartEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> PART_INDEX = class_2945.method_12791(ShipCollisionPartEntity.class, class_2943.field_13327);

    /**
     * Built when the entity is constructed, as a 0.01 box at the position method_19538 reports at
     * that moment.
     */
    private class_238 collisionBox = class_238.method_30048(this.method_19538(), 0.01D, 0.01D, 0.01D);

    public ShipCollisionPartEntity(class_1299<? extends ShipCollisionPartEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.field_5960 = false;
        this.method_5875(true);
    }

    public ShipCollisionPartEntity(class_1937 world, ShipEntity owner, int partIndex) {
        this(GotEntities.SHIP_COLLISION_PART, world);
        this.setOwner(owner, partIndex);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(OWNER_ID, -1);
        builder.method_56912(PART_INDEX, 0);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // The tracked values are overwritten from NBT without a presence check.
        this.field_6011.method_12778(OWNER_ID, nbt.method_10550("owner_id"));
        this.field_6011.method_12778(PART_INDEX, nbt.method_10550("part_index"));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("owner_id", this.field_6011.method_12789(OWNER_ID));
        nbt.method_10569("part_index", this.field_6011.method_12789(PART_INDEX));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // A part that is ticked as a world entity removes itself.
        this.method_31472();
    }

    @Override
    protected class_238 method_33332() {
        return this.collisionBox;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Width is the larger of the method_17939 and method_17941 extents. Width and height are
        // each at least 0.01, so a flat or empty box still yields a non-zero size.
        double width = Math.max(this.collisionBox.method_17939(), this.collisionBox.method_17941());
        double height = Math.max(this.collisionBox.method_17940(), 0.01D);
        return class_4048.method_18385((float) Math.max(width, 0.01D), (float) height);
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_30949(class_1297 other) {
        // If the owner cannot be resolved, getOwner returns null on both sides. Parts with
        // unresolved owners then also return false for each other.
        if (other == this || other == this.getOwner()) {
            return false;
        }
        if (other instanceof ShipCollisionPartEntity part && part.getOwner() == this.getOwner()) {
            return false;
        }
        // Any other entity falls back to the parent's rule.
        return super.method_30949(other);
    }

    @Override
    public boolean method_5779(class_1297 entity) {
        // Only this part and its resolved owner match. A null owner never equals a real entity
        // here.
        return entity == this || entity == this.getOwner();
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    private void setOwner(ShipEntity owner, int partIndex) {
        // Only the owner's numeric id is kept, not the object, so the link depends on the owner
        // being found again through method_8469.
        this.field_6011.method_12778(OWNER_ID, owner.method_5628());
        this.field_6011.method_12778(PART_INDEX, partIndex);
    }

    private ShipEntity getOwner() {
        class_1297 entity = this.method_37908().method_8469(this.field_6011.method_12789(OWNER_ID));
        // Entities of any other type with the stored id resolve to null.
        return entity instanceof ShipEntity ship ? ship : null;
    }
}
