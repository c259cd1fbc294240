/*
 * Carries diplomacy state under agob:kingdom_relations: kingdom-to-kingdom relations, the player's
 * own relations with kingdoms, wars with start and end days, the player's kingdom id and king
 * flag, and per-kingdom diplomacy cooldown ticks. The writer emits three counted lists, then the
 * player kingdom id, the boolean, and a counted run of key/long pairs. The reader consumes the
 * same sequence in the same order. The compact constructor turns null collections into empty ones
 * and a null kingdom id into an empty string, and it copies every collection, whether built by a
 * caller or by the reader.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record KingdomRelationsPayload(
        List<KingdomEntry> kingdomRelations,
        List<PlayerEntry> playerRelations,
        List<WarEntry> warEntries,
        String playerKingdomId,
        boolean playerKing,
        Map<String, Long> diplomacyCooldownEndsAtTickByKingdom
) implements class_8710 {
    public static final class_8710.class_9154<KingdomRelationsPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "kingdom_relations"));

    public static final class_9139<class_9129, KingdomRelationsPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                // Relation values are shifted by 100 on the wire and shifted back when read.
                buf.method_10804(payload.kingdomRelations.size());
                for (KingdomEntry entry : payload.kingdomRelations) {
                    buf.method_10814(entry.fromKingdomId());
                    buf.method_10814(entry.toKingdomId());
                    // For example, a relation of -40 goes out as 60 and the reader's subtraction
                    // restores -40; a relation of 0 goes out as 100.
                    buf.method_10804(entry.relation() + 100);
                }

                buf.method_10804(payload.playerRelations.size());
                for (PlayerEntry entry : payload.playerRelations) {
                    buf.method_10814(entry.kingdomId());
                    buf.method_10804(entry.relation() + 100);
                }

                buf.method_10804(payload.warEntries.size());
                for (WarEntry entry : payload.warEntries) {
                    buf.method_10814(entry.attackerKingdomId());
                    buf.method_10814(entry.defenderKingdomId());
                    // Days are written without any shift, unlike relations, so the reader takes
                    // them as they are.
                    buf.method_10804(entry.startedDay());
                    buf.method_10804(entry.endsAtDay());
                }

                // The compact constructor replaces null with an empty string, so a payload built
                // without a kingdom still writes an empty string here.
                buf.method_10814(payload.playerKingdomId());
                buf.method_52964(payload.playerKing());
                // Each cooldown is written as a key string followed by a long, in the map's
                // iteration order.
                buf.method_10804(payload.diplomacyCooldownEndsAtTickByKingdom.size());
                for (java.util.Map.Entry<String, Long> cooldown : payload.diplomacyCooldownEndsAtTickByKingdom.entrySet()) {
                    buf.method_10814(cooldown.getKey());
                    buf.method_52974(cooldown.getValue());
                }
            },
            buf -> {
                int kingdomSize = buf.method_10816();
                List<KingdomEntry> kingdomEntries = new ArrayList<>(kingdomSize);
                for (int i = 0; i < kingdomSize; ++i) {
                    // Reads fromKingdomId, then toKingdomId, then the relation with the 100 offset
                    // removed, in argument order.
                    kingdomEntries.add(new KingdomEntry(
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_10816() - 100
                    ));
                }

                int playerSize = buf.method_10816();
                List<PlayerEntry> playerEntries = new ArrayList<>(playerSize);
                for (int i = 0; i < playerSize; ++i) {
                    playerEntries.add(new PlayerEntry(
                            buf.method_19772(),
                            buf.method_10816() - 100
                    ));
                }

                int warSize = buf.method_10816();
                List<WarEntry> warEntries = new ArrayList<>(warSize);
                for (int i = 0; i < warSize; ++i) {
                    warEntries.add(new WarEntry(
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_10816(),
                            buf.method_10816()
                    ));
                }

                String playerKingdomId = buf.method_19772();
                // playerKing is read right after the kingdom id, mirroring method_52964 on the
                // write side.
                boolean playerKing = buf.readBoolean();
                int cooldownSize = buf.method_10816();
                // If the stream held duplicate keys they would collapse here, keeping the last
                // value, before Map.copyOf makes the map unmodifiable.
                Map<String, Long> cooldowns = new LinkedHashMap<>();
                for (int i = 0; i < cooldownSize; ++i) {
                    cooldowns.put(buf.method_19772(), buf.readLong());
                }

                return new KingdomRelationsPayload(
                        List.copyOf(kingdomEntries),
                        List.copyOf(playerEntries),
                        List.copyOf(warEntries),
                        playerKingdomId,
                        playerKing,
                        Map.copyOf(cooldowns)
                );
            }
    );

    public KingdomRelationsPayload {
        // List.copyOf and Map.copyOf return unmodifiable copies and throw NullPointerException on
        // null elements, keys or values, so every entry must be non-null.
        kingdomRelations = List.copyOf(kingdomRelations == null ? List.of() : kingdomRelations);
        playerRelations = List.copyOf(playerRelations == null ? List.of() : playerRelations);
        warEntries = List.copyOf(warEntries == null ? List.of() : warEntries);
        playerKingdomId = playerKingdomId == null ? "" : playerKingdomId;
        diplomacyCooldownEndsAtTickByKingdom = Map.copyOf(
                diplomacyCooldownEndsAtTickByKingdom == null ? Map.of() : diplomacyCooldownEndsAtTickByKingdom
        );
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record KingdomEntry(String fromKingdomId, String toKingdomId, int relation) {
    }

    public record PlayerEntry(String kingdomId, int relation) {
    }

    public record WarEntry(String attackerKingdomId, String defenderKingdomId, int startedDay, int endsAtDay) {
    }
}
