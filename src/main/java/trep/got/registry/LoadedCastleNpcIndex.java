/*
 * Indexes a list of loaded kingdom NPCs by entity UUID and by castle NPC id. from skips null
 * entries and NPCs whose method_5805 returns false. It keeps the first NPC seen when two share a
 * key, and leaves NPCs with a blank castle id out of the id map. Null or empty input yields two
 * empty immutable maps; otherwise both maps are mutable HashMaps.
 */
package trep.got.registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import trep.got.entity.AbstractKingdomNpcEntity;

record LoadedCastleNpcIndex(Map<UUID, AbstractKingdomNpcEntity> byUuid,
                                        Map<String, AbstractKingdomNpcEntity> byProfileId) {
        static LoadedCastleNpcIndex from(List<AbstractKingdomNpcEntity> npcs) {
            if (npcs == null || npcs.isEmpty()) {
                return new LoadedCastleNpcIndex(Map.of(), Map.of());
            }

            Map<UUID, AbstractKingdomNpcEntity> byUuid = new HashMap<>();
            Map<String, AbstractKingdomNpcEntity> byProfileId = new HashMap<>();
            for (AbstractKingdomNpcEntity npc : npcs) {
                if (npc == null || !npc.method_5805()) {
                    continue;
                }
                byUuid.putIfAbsent(npc.method_5667(), npc);
                if (!npc.getCastleNpcId().isBlank()) {
                    byProfileId.putIfAbsent(npc.getCastleNpcId(), npc);
                }
            }
            return new LoadedCastleNpcIndex(byUuid, byProfileId);
        }
    }
