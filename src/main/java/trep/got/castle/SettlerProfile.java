/*
 * Describes one settler offer: its ids, the chosen profession and skill tier stored as id strings,
 * whether it was accepted, the day it was offered, and NPC attributes. The string ids are resolved
 * to enums only when profession() or skillTier() is called. toNbt and fromNbt round-trip every
 * field under matching keys.
 */
package trep.got.castle;

import net.minecraft.class_2487;

import trep.got.character.NpcAttributeProfile;

public record SettlerProfile(String id,
                             String displayName,
                             String optionId,
                             String professionId,
                             String skillTierId,
                             boolean accepted,
                             long offeredDay,
                             NpcAttributeProfile attributes) {
    /**
     * Null strings become "". A null profession or tier becomes the farmer or wood id, and null
     * attributes become NpcAttributeProfile.EMPTY.
     */
    public SettlerProfile {
        id = id == null ? "" : id;
        displayName = displayName == null ? "" : displayName;
        optionId = optionId == null ? "" : optionId;
        professionId = professionId == null ? SettlerProfession.FARMER.getId() : professionId;
        skillTierId = skillTierId == null ? SettlerSkillTier.WOOD.getId() : skillTierId;
        attributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
    }

    /**
     * For callers without attributes; it delegates with EMPTY.
     */
    public SettlerProfile(String id, String displayName, String optionId, String professionId, String skillTierId, boolean accepted, long offeredDay) {
        this(id, displayName, optionId, professionId, skillTierId, accepted, offeredDay, NpcAttributeProfile.EMPTY);
    }

    /**
     * Resolves on each call, and an unknown stored id such as "baker" yields FARMER while the
     * record keeps "baker".
     */
    public SettlerProfession profession() {
        return SettlerProfession.byId(professionId);
    }

    /**
     * Unknown ids resolve to WOOD. Matching ignores case, so a stored "Iron" gives IRON.
     */
    public SettlerSkillTier skillTier() {
        return SettlerSkillTier.byId(skillTierId);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", id);
        nbt.method_10582("display_name", displayName);
        nbt.method_10582("option_id", optionId);
        nbt.method_10582("profession_id", professionId);
        nbt.method_10582("skill_tier_id", skillTierId);
        nbt.method_10556("accepted", accepted);
        nbt.method_10544("offered_day", offeredDay);
        nbt.method_10566("attributes", attributes.toNbt());
        return nbt;
    }

    /**
     * Attributes are read only if a compound sits under "attributes"; otherwise EMPTY is used, so
     * entries saved without that tag still load.
     */
    public static SettlerProfile fromNbt(class_2487 nbt) {
        NpcAttributeProfile attributes = nbt.method_10573("attributes", 10)
                ? NpcAttributeProfile.fromNbt(nbt.method_10562("attributes"))
                : NpcAttributeProfile.EMPTY;
        return new SettlerProfile(nbt.method_10558("id"), nbt.method_10558("display_name"), nbt.method_10558("option_id"), nbt.method_10558("profession_id"), nbt.method_10558("skill_tier_id"), nbt.method_10577("accepted"), nbt.method_10537("offered_day"), attributes);
    }
}
