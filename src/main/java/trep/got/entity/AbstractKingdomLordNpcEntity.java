/*
 * Extends the guard NPC into a lord. It reports the LORD role and carries two string values, a
 * heritage and a related lord id, in field_6011 under their own class_2940 keys. method_5652 and
 * method_5749 copy these values to and from nbt under gotmod-prefixed keys. After the inherited
 * guard loadout runs, the head slot is emptied.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public abstract class AbstractKingdomLordNpcEntity extends AbstractKingdomGuardNpcEntity {
    /**
     * Both keys are registered against this class with the same class_2943.field_13326 serializer,
     * so each holds a String, and method_5693 gives each an empty-string default.
     */
    private static final class_2940<String> LORD_HERITAGE = class_2945.method_12791(
            AbstractKingdomLordNpcEntity.class,
            class_2943.field_13326
    );
    private static final class_2940<String> RELATED_LORD_ID = class_2945.method_12791(
            AbstractKingdomLordNpcEntity.class,
            class_2943.field_13326
    );

    /**
     * The nbt key strings differ from the tracked-data keys, and renaming them stops saved lords
     * from reading their values back.
     */
    private static final String LORD_HERITAGE_KEY = "gotmod.lord_heritage";
    private static final String RELATED_LORD_ID_KEY = "gotmod.related_lord_id";

    protected AbstractKingdomLordNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5880(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(LORD_HERITAGE, "");
        builder.method_56912(RELATED_LORD_ID, "");
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.LORD;
    }

    public String getLordHeritage() {
        return this.field_6011.method_12789(LORD_HERITAGE);
    }

    /**
     * Null is stored as the empty string, so through these setters an unset value and an empty one
     * look the same to the getters.
     */
    public void setLordHeritage(String heritage) {
        this.field_6011.method_12778(LORD_HERITAGE, heritage == null ? "" : heritage);
    }

    public String getRelatedLordId() {
        return this.field_6011.method_12789(RELATED_LORD_ID);
    }

    public void setRelatedLordId(String relatedLordId) {
        this.field_6011.method_12778(RELATED_LORD_ID, relatedLordId == null ? "" : relatedLordId);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582(LORD_HERITAGE_KEY, this.getLordHeritage());
        nbt.method_10582(RELATED_LORD_ID_KEY, this.getRelatedLordId());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Each key is read only when method_10545 reports it present; when a key is absent, the
        // value keeps whatever it held, which is the empty default on a fresh entity.
        if (nbt.method_10545(LORD_HERITAGE_KEY)) {
            this.setLordHeritage(nbt.method_10558(LORD_HERITAGE_KEY));
        }
        if (nbt.method_10545(RELATED_LORD_ID_KEY)) {
            this.setRelatedLordId(nbt.method_10558(RELATED_LORD_ID_KEY));
        }
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(class_1802.field_8862);
    }

    @Override
    protected boolean shouldEquipHelmet() {
        return false;
    }

    @Override
    protected void afterGuardLoadoutApplied() {
        // Runs after the inherited guard loadout, so whatever that loadout put in the head slot is
        // replaced by class_1799.field_8037, and the 0.0f for the same slot is set right after.
        this.method_5673(class_1304.field_6169, class_1799.field_8037);
        this.method_5946(class_1304.field_6169, 0.0f);
    }
}
