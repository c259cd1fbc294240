/*
 * Sends a snapshot of houses, their members and house lords as three count-prefixed sections,
 * always written and read in that order by CODEC. Nothing on the wire names a field, so the
 * writer, the reader and each record's component order must stay in step. Shared helpers normalize
 * role icon lists and skill arrays when records are built and again when bytes are written or
 * read. Because of this, every skill array has exactly SkillAttributeType.ALL.size() entries and
 * can travel without a length prefix.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.skill.SkillAttributeType;

public record PlayerHouseStatePayload(
    List<Entry> houses,
    List<MemberEntry> members,
    List<HouseLordEntry> houseLords
) implements class_8710 {
    public static final class_8710.class_9154<PlayerHouseStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("agob", "player_house_state"));
    /**
     * Each section starts with its element count so the reader knows how many entries follow.
     */
    public static final class_9139<class_9129, PlayerHouseStatePayload> CODEC = class_8710.method_56484((value, buf) -> {
        buf.method_10804(value.houses.size());
        for (Entry entry : value.houses) {
            buf.method_10814(entry.ownerUuid());
            buf.method_10814(entry.houseId());
            buf.method_10814(entry.kingdomId());
            buf.method_10814(entry.lordHouseId());
            buf.method_10814(entry.displayName());
            // Sigil colors carry their own count, and each one is written with method_53002, which
            // the reader pairs with readInt. This is a different int encoding from the one used
            // for counts, so the two must not be swapped.
            buf.method_10804(entry.sigilColors().length);
            for (int color : entry.sigilColors()) {
                buf.method_53002(color);
            }
        }

        buf.method_10804(value.members.size());
        for (MemberEntry entry : value.members) {
            buf.method_10814(entry.entryId());
            buf.method_10814(entry.playerUuid());
            buf.method_10814(entry.playerName());
            buf.method_10814(entry.kingdomId());
            buf.method_10814(entry.houseId());
            buf.method_10814(entry.reputationTitle());
            buf.method_10814(entry.marriedToName());
            buf.method_10814(entry.locationName());
            buf.method_10814(entry.parentsLine());
            buf.method_10804(entry.ageDays());
            buf.method_10814(entry.familyStageId());
            // writeRoleIconIds normalizes before writing the count, so the count always matches
            // the number of strings that follow it.
            writeRoleIconIds(buf, entry.roleIconIds());
            buf.method_52964(entry.spouseInParty());
            buf.method_52974(entry.summonCooldownEndsAtMs());
            buf.method_52964(entry.npc());
            buf.method_10814(entry.npcGender());
            buf.method_10804(entry.npcSkinVariant());
            buf.method_10804(entry.npcHairVariant());
            buf.method_10804(entry.npcClothesVariant());
            // Both skill arrays go out with no length. The reader rebuilds each one with
            // SkillAttributeType.ALL.size() values, so that size must be equal on sender and
            // receiver, or every later field is misread.
            writeSkillValues(buf, entry.skillPoints());
            writeSkillValues(buf, entry.skillMaxPoints());
        }

        buf.method_10804(value.houseLords.size());
        for (HouseLordEntry entry : value.houseLords) {
            buf.method_10814(entry.kingdomId());
            buf.method_10814(entry.houseId());
            buf.method_10814(entry.displayName());
            buf.method_10814(entry.marriedToName());
            buf.method_10814(entry.locationName());
            writeRoleIconIds(buf, entry.roleIconIds());
            writeSkillValues(buf, entry.skillPoints());
        }
    }, buf -> {
        int size = buf.method_10816();
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String ownerUuid = buf.method_19772();
            String houseId = buf.method_19772();
            String kingdomId = buf.method_19772();
            String lordHouseId = buf.method_19772();
            String displayName = buf.method_19772();
            int sigilCount = buf.method_10816();
            int[] sigilColors = new int[sigilCount];
            for (int k = 0; k < sigilCount; k++) {
                sigilColors[k] = buf.readInt();
            }
            entries.add(new Entry(ownerUuid, houseId, kingdomId, lordHouseId, displayName, sigilColors));
        }

        int memberSize = buf.method_10816();
        List<MemberEntry> memberEntries = new ArrayList<>(memberSize);
        for (int i = 0; i < memberSize; i++) {
            // Java evaluates constructor arguments left to right, so the order of these reads is
            // the wire order. It must match both MemberEntry's component order and the writer
            // above.
            memberEntries.add(new MemberEntry(
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10816(),
                buf.method_19772(),
                readRoleIconIds(buf),
                buf.readBoolean(),
                buf.readLong(),
                buf.readBoolean(),
                buf.method_19772(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                readSkillValues(buf),
                readSkillValues(buf)
            ));
        }

        int lordSize = buf.method_10816();
        List<HouseLordEntry> houseLordEntries = new ArrayList<>(lordSize);
        for (int i = 0; i < lordSize; i++) {
            houseLordEntries.add(new HouseLordEntry(
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                readRoleIconIds(buf),
                readSkillValues(buf)
            ));
        }

        return new PlayerHouseStatePayload(List.copyOf(entries), List.copyOf(memberEntries), List.copyOf(houseLordEntries));
    });

    /**
     * Null lists become empty. List.copyOf also makes each list unmodifiable and throws
     * NullPointerException if any element is null.
     */
    public PlayerHouseStatePayload {
        houses = List.copyOf(houses == null ? List.of() : houses);
        members = List.copyOf(members == null ? List.of() : members);
        houseLords = List.copyOf(houseLords == null ? List.of() : houseLords);
    }

    private static void writeRoleIconIds(class_9129 buf, List<String> roleIconIds) {
        List<String> normalized = normalizeRoleIconIds(roleIconIds);
        buf.method_10804(normalized.size());
        for (String roleIconId : normalized) {
            buf.method_10814(roleIconId);
        }
    }

    /**
     * Normalizes after reading, so blank or duplicate ids from the sender are dropped before they
     * reach a record.
     */
    private static List<String> readRoleIconIds(class_9129 buf) {
        int size = buf.method_10816();
        List<String> roleIconIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            roleIconIds.add(buf.method_19772());
        }
        return normalizeRoleIconIds(roleIconIds);
    }

    /**
     * Always writes exactly SkillAttributeType.ALL.size() values: a short array is padded with 0
     * and a long one is cut, which keeps the fixed layout the reader expects.
     */
    private static void writeSkillValues(class_9129 buf, int[] values) {
        int[] normalized = normalizeSkillValues(values, 0);
        for (int value : normalized) {
            buf.method_10804(value);
        }
    }

    /**
     * The array length comes from the local SkillAttributeType.ALL rather than from the wire.
     */
    private static int[] readSkillValues(class_9129 buf) {
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = buf.method_10816();
        }
        return values;
    }

    /**
     * For example, with five skill types, values {3, 7} and default 100 give {3, 7, 100, 100,
     * 100}. Null gives all 100, and an array of seven keeps only its first five.
     */
    private static int[] normalizeSkillValues(int[] values, int defaultValue) {
        int[] normalized = new int[SkillAttributeType.ALL.size()];
        Arrays.fill(normalized, defaultValue);
        if (values != null) {
            System.arraycopy(values, 0, normalized, 0, Math.min(values.length, normalized.length));
        }
        return normalized;
    }

    /**
     * Drops null and blank ids and keeps the first of any duplicates in their original order, so
     * [knight, "", knight, lord] becomes [knight, lord]. Null or empty input yields an empty
     * unmodifiable list.
     */
    private static List<String> normalizeRoleIconIds(List<String> roleIconIds) {
        if (roleIconIds == null || roleIconIds.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String roleIconId : roleIconIds) {
            if (roleIconId == null || roleIconId.isBlank()) {
                continue;
            }
            normalized.add(roleIconId);
        }
        return List.copyOf(normalized);
    }

    /**
     * Returns the shared ID, which pairs this payload type with CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(String ownerUuid, String houseId, String kingdomId, String lordHouseId, String displayName, int[] sigilColors) {
        /**
         * Copies the sigil array so later changes to the caller's array don't alter the record;
         * null becomes an empty array.
         */
        public Entry {
            sigilColors = Arrays.copyOf(sigilColors == null ? new int[0] : sigilColors, sigilColors == null ? 0 : sigilColors.length);
        }
    }

    public record MemberEntry(
        String entryId,
        String playerUuid,
        String playerName,
        String kingdomId,
        String houseId,
        String reputationTitle,
        String marriedToName,
        String locationName,
        String parentsLine,
        int ageDays,
        String familyStageId,
        List<String> roleIconIds,
        boolean spouseInParty,
        long summonCooldownEndsAtMs,
        boolean npc,
        String npcGender,
        int npcSkinVariant,
        int npcHairVariant,
        int npcClothesVariant,
        int[] skillPoints,
        int[] skillMaxPoints
    ) {
        /**
         * Null strings become empty, and a negative age or cooldown becomes zero. Missing skill
         * maxima are filled with 100, while missing skill points are filled with 0, so a member
         * built with null arrays still encodes cleanly.
         */
        public MemberEntry {
            entryId = entryId == null ? "" : entryId;
            playerUuid = playerUuid == null ? "" : playerUuid;
            playerName = playerName == null ? "" : playerName;
            kingdomId = kingdomId == null ? "" : kingdomId;
            houseId = houseId == null ? "" : houseId;
            reputationTitle = reputationTitle == null ? "" : reputationTitle;
            marriedToName = marriedToName == null ? "" : marriedToName;
            locationName = locationName == null ? "" : locationName;
            parentsLine = parentsLine == null ? "" : parentsLine;
            ageDays = Math.max(0, ageDays);
            familyStageId = familyStageId == null ? "" : familyStageId;
            roleIconIds = normalizeRoleIconIds(roleIconIds);
            summonCooldownEndsAtMs = Math.max(0L, summonCooldownEndsAtMs);
            npcGender = npcGender == null ? "" : npcGender;
            skillPoints = normalizeSkillValues(skillPoints, 0);
            skillMaxPoints = normalizeSkillValues(skillMaxPoints, 100);
        }
    }

    public record HouseLordEntry(
        String kingdomId,
        String houseId,
        String displayName,
        String marriedToName,
        String locationName,
        List<String> roleIconIds,
        int[] skillPoints
    ) {
        /**
         * Applies the same defaults as MemberEntry to the fields the two records share.
         */
        public HouseLordEntry {
            kingdomId = kingdomId == null ? "" : kingdomId;
            houseId = houseId == null ? "" : houseId;
            displayName = displayName == null ? "" : displayName;
            marriedToName = marriedToName == null ? "" : marriedToName;
            locationName = locationName == null ? "" : locationName;
            roleIconIds = normalizeRoleIconIds(roleIconIds);
            skillPoints = normalizeSkillValues(skillPoints, 0);
        }
    }
}
