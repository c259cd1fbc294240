/*
 * Holds a troop entity in place. The constructor sets four flags, and the tick override zeroes
 * velocity and stops navigation without calling the parent tick. Its kingdom is fixed, and
 * previewMode records which of three modes it is in.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class WarPlaceholderEntity extends DynamicTroopEntity {
    public enum PreviewMode {
        NORMAL,
        INVADE,
        RAID
    }

    private PreviewMode previewMode = PreviewMode.NORMAL;

    public WarPlaceholderEntity(class_1299<? extends DynamicTroopEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5684(true);
        this.method_5803(true);
        this.method_5875(true);
        this.field_5960 = true;
    }

    @Override
    public void method_5773() {
        this.method_18800(0.0D, 0.0D, 0.0D);
        this.method_5942().method_6340();
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "the_crownlands");
    }

    public PreviewMode getPreviewMode() {
        return this.previewMode;
    }

    public void setPreviewMode(PreviewMode previewMode) {
        // Null falls back to NORMAL, so getPreviewMode never returns null.
        this.previewMode = previewMode == null ? PreviewMode.NORMAL : previewMode;
    }
}
