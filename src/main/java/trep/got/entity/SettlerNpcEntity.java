/*
 * Holds a settler's identity and job as tracked values: a character option id, a settler id, a
 * profession, a skill tier and an accepted flag. Each value is copied to and from NBT under its
 * own gotmod key. The kingdom and the indicator stacks are derived from these values. The kingdom
 * comes from the option found in GotCharacterOptions, falling back to agob:the_north. The
 * profession indicator comes from the profession and the tier. setSettlerId also passes the id to
 * setCastleNpcId, and the same stored id is returned as the persistent NPC id.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import trep.got.castle.SettlerProfession;
import trep.got.castle.SettlerSkillTier;
import trep.got.character.CharacterSelectionOption;
import trep.got.registry.GotCharacterOptions;

public final class SettlerNpcEntity extends AbstractKingdomNpcEntity {
    /**
     * All four string keys hold ids, not objects. Profession and tier are resolved through their
     * byId methods on every read.
     */
    private static final class_2940<String> OPTION_ID =
            class_2945.method_12791(SettlerNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> SETTLER_ID =
            class_2945.method_12791(SettlerNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> PROFESSION_ID =
            class_2945.method_12791(SettlerNpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> SKILL_TIER_ID =
            class_2945.method_12791(SettlerNpcEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> ACCEPTED =
            class_2945.method_12791(SettlerNpcEntity.class, class_2943.field_13323);

    private static final String OPTION_KEY = "gotmod.settler_option_id";
    private static final String SETTLER_KEY = "gotmod.settler_id";
    private static final String PROFESSION_KEY = "gotmod.settler_profession";
    private static final String SKILL_TIER_KEY = "gotmod.settler_skill_tier";
    private static final String ACCEPTED_KEY = "gotmod.settler_accepted";

    public SettlerNpcEntity(class_1299<? extends SettlerNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The parent's keys are registered first. A new settler starts with empty ids, as a FARMER
        // at WOOD tier, and not accepted.
        super.method_5693(builder);
        builder.method_56912(OPTION_ID, "");
        builder.method_56912(SETTLER_ID, "");
        builder.method_56912(PROFESSION_ID, SettlerProfession.FARMER.getId());
        builder.method_56912(SKILL_TIER_ID, SettlerSkillTier.WOOD.getId());
        builder.method_56912(ACCEPTED, false);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    @Override
    public boolean beginDialogue(class_3222 player) {
        // A null player is refused before the parent logic runs.
        return player != null && super.beginDialogue(player);
    }

    @Override
    public class_1799 getIndicatorStack() {
        // While the settler is not accepted, each call builds a new stack.
        return this.isAcceptedSettler() ? class_1799.field_8037 : new class_1799(class_1802.field_8687);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.CIVILIAN;
    }

    @Override
    public class_2960 getKingdomId() {
        CharacterSelectionOption option = this.getCharacterOption();
        // If the option id matches nothing in GotCharacterOptions, the settler falls back to the
        // fixed agob:the_north kingdom.
        return option != null ? option.kingdomId() : class_2960.method_60655("agob", "the_north");
    }

    public CharacterSelectionOption getCharacterOption() {
        return GotCharacterOptions.get(this.getSettlerOptionId());
    }

    public String getSettlerOptionId() {
        return this.field_6011.method_12789(OPTION_ID);
    }

    public void setSettlerOptionId(String optionId) {
        // A null argument is stored as "", so after a null is set the getter returns "" and not
        // null.
        this.field_6011.method_12778(OPTION_ID, optionId == null ? "" : optionId);
    }

    public String getSettlerId() {
        return this.field_6011.method_12789(SETTLER_ID);
    }

    public void setSettlerId(String settlerId) {
        this.field_6011.method_12778(SETTLER_ID, settlerId == null ? "" : settlerId);
        // setCastleNpcId receives the argument as given, including null, not the normalised string
        // stored above.
        this.setCastleNpcId(settlerId);
    }

    public SettlerProfession getProfession() {
        return SettlerProfession.byId(this.field_6011.method_12789(PROFESSION_ID));
    }

    public void setProfession(SettlerProfession profession) {
        // A null profession is stored as FARMER, which is also the default from method_5693.
        this.field_6011.method_12778(PROFESSION_ID, profession == null ? SettlerProfession.FARMER.getId() : profession.getId());
    }

    public SettlerSkillTier getSkillTier() {
        return SettlerSkillTier.byId(this.field_6011.method_12789(SKILL_TIER_ID));
    }

    public void setSkillTier(SettlerSkillTier tier) {
        // A null tier is stored as WOOD, which is also the default.
        this.field_6011.method_12778(SKILL_TIER_ID, tier == null ? SettlerSkillTier.WOOD.getId() : tier.getId());
    }

    public boolean isAcceptedSettler() {
        return this.field_6011.method_12789(ACCEPTED);
    }

    public void setAcceptedSettler(boolean accepted) {
        this.field_6011.method_12778(ACCEPTED, accepted);
    }

    public class_1799 getProfessionIndicatorStack() {
        // An independent marriage NPC shows no profession indicator, whatever its profession and
        // tier.
        if (this.isIndependentMarriageNpc()) {
            return class_1799.field_8037;
        }
        return this.getProfession().indicatorFor(this.getSkillTier());
    }

    @Override
    public String getPersistentNpcId() {
        return this.getSettlerId();
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582(OPTION_KEY, this.getSettlerOptionId());
        nbt.method_10582(SETTLER_KEY, this.getSettlerId());
        // Profession and tier are written as the ids of the resolved enums, so the saved id is
        // whatever byId produced from the tracked string.
        nbt.method_10582(PROFESSION_KEY, this.getProfession().getId());
        nbt.method_10582(SKILL_TIER_KEY, this.getSkillTier().getId());
        nbt.method_10556(ACCEPTED_KEY, this.isAcceptedSettler());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Each key is applied only if it is present, so any missing key keeps its method_5693
        // default.
        if (nbt.method_10545(OPTION_KEY)) {
            this.setSettlerOptionId(nbt.method_10558(OPTION_KEY));
        }
        if (nbt.method_10545(SETTLER_KEY)) {
            // Loading goes through setSettlerId, so it also passes the id on to setCastleNpcId.
            this.setSettlerId(nbt.method_10558(SETTLER_KEY));
        }
        if (nbt.method_10545(PROFESSION_KEY)) {
            this.setProfession(SettlerProfession.byId(nbt.method_10558(PROFESSION_KEY)));
        }
        if (nbt.method_10545(SKILL_TIER_KEY)) {
            this.setSkillTier(SettlerSkillTier.byId(nbt.method_10558(SKILL_TIER_KEY)));
        }
        if (nbt.method_10545(ACCEPTED_KEY)) {
            this.setAcceptedSettler(nbt.method_10577(ACCEPTED_KEY));
        }
    }
}
