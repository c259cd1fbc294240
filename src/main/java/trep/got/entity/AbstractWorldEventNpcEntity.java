/*
 * Base for world-event NPCs tied to the fixed agob:the_crownlands kingdom, with no dialogue
 * interaction and an appearance chosen once. Two tracked values, a skin variant and a ready flag,
 * are saved to and read from nbt. On each server tick while the flag is false,
 * initializeWorldEventPresentation rolls a variant, empties every equipment slot and applies the
 * subclass loadout. It then sets the flag, so later ticks skip it.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_5132;

public abstract class AbstractWorldEventNpcEntity extends AbstractDialogueHumanoidEntity {
    private static final class_2940<Integer> SKIN_VARIANT = class_2945.method_12791(
            AbstractWorldEventNpcEntity.class,
            class_2943.field_13327
    );
    private static final class_2940<Boolean> EVENT_READY = class_2945.method_12791(
            AbstractWorldEventNpcEntity.class,
            class_2943.field_13323
    );

    /**
     * Kept separate from the tracked-data keys; renaming them loses saved variants and ready
     * flags.
     */
    private static final String SKIN_VARIANT_KEY = "gotmod.event_skin_variant";
    private static final String EVENT_READY_KEY = "gotmod.event_ready";

    protected AbstractWorldEventNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    public static class_5132.class_5133 createWorldEventNpcAttributes() {
        return AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608() || this.isEventPresentationReady()) {
            return;
        }

        this.initializeWorldEventPresentation();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(SKIN_VARIANT, 0);
        builder.method_56912(EVENT_READY, false);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Both values are always written, and method_5749 reads both back without checking for the
        // keys.
        nbt.method_10569(SKIN_VARIANT_KEY, this.getSkinVariant());
        nbt.method_10556(EVENT_READY_KEY, this.isEventPresentationReady());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Goes through setSkinVariant, so a negative stored variant is loaded as 0.
        this.setSkinVariant(nbt.method_10550(SKIN_VARIANT_KEY));
        this.setEventPresentationReady(nbt.method_10577(EVENT_READY_KEY));
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return false;
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "the_crownlands");
    }

    public int getSkinVariant() {
        return this.field_6011.method_12789(SKIN_VARIANT);
    }

    public abstract class_2960 getTextureId();

    /**
     * Subclasses override this to offer more skins; the default of 1 gives every NPC the single
     * variant.
     */
    protected int variantCount() {
        return 1;
    }

    protected final boolean isEventPresentationReady() {
        return this.field_6011.method_12789(EVENT_READY);
    }

    protected final void setSkinVariant(int skinVariant) {
        // Only the lower bound is enforced here; -3 is stored as 0.
        this.field_6011.method_12778(SKIN_VARIANT, Math.max(0, skinVariant));
    }

    protected final void setEventPresentationReady(boolean eventPresentationReady) {
        this.field_6011.method_12778(EVENT_READY, eventPresentationReady);
    }

    protected void initializeWorldEventPresentation() {
        if (this.isEventPresentationReady()) {
            return;
        }

        // Math.max keeps the bound passed to method_43048 at 1 or more, so a subclass returning 0
        // or -2 is treated as 1.
        int variantCount = Math.max(1, this.variantCount());
        this.setSkinVariant(this.method_59922().method_43048(variantCount));
        // Slots are cleared before applyWorldEventLoadout so the subclass starts from empty ones,
        // and the per-slot 0.0f is applied afterwards to every class_1304 value, including slots
        // the loadout filled.
        this.clearEquipment();
        this.applyWorldEventLoadout();
        this.method_5952(false);
        for (class_1304 slot : class_1304.values()) {
            this.method_5946(slot, 0.0f);
        }
        // Marked ready only after every step has run, which stops method_5773 from calling this
        // again on later ticks.
        this.setEventPresentationReady(true);
    }

    protected abstract void applyWorldEventLoadout();

    private void clearEquipment() {
        for (class_1304 slot : class_1304.values()) {
            this.method_5673(slot, class_1799.field_8037);
        }
    }
}
