/*
 * Records which players delivered a Valyrian dragon gift or completed its quest, and which lords
 * received a gift, all saved with the overworld under STATE_ID. Gift records are keyed by lord
 * key. ValyrianDragonGiftService finds a record by the lord's NPC id when the lord loads, and
 * calls updateDragon after spawning that lord's dragon. Each change calls method_80 so it is
 * saved. method_75 and fromNbt write and read the three collections as NBT lists.
 */
package trep.got.quest;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class ValyrianDragonGiftWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.valyrian_dragon_gifts";

    private static final class_18.class_8645<ValyrianDragonGiftWorldState> TYPE = new class_18.class_8645<>(
            ValyrianDragonGiftWorldState::new,
            ValyrianDragonGiftWorldState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Insertion-ordered sets keep players in the order they were added, which is also the order
     * they are saved in. Adding a player twice has no effect.
     */
    private final Set<UUID> deliveredPlayers = new LinkedHashSet<>();
    private final Set<UUID> completedQuestPlayers = new LinkedHashSet<>();
    /**
     * Holds one record per lord key; a later record for the same key replaces the earlier one.
     */
    private final Map<String, GiftRecord> giftsByLordKey = new LinkedHashMap<>();

    public static ValyrianDragonGiftWorldState get(class_3218 world) {
        // Always resolves the overworld's state manager, so every dimension shares one instance.
        return world.method_8503().method_30002().method_17983().method_17924(TYPE, STATE_ID);
    }

    public boolean hasPlayerDelivered(UUID playerUuid) {
        // A null player is never reported as delivered.
        return playerUuid != null && deliveredPlayers.contains(playerUuid);
    }

    public boolean hasPlayerCompletedQuest(UUID playerUuid) {
        return playerUuid != null && completedQuestPlayers.contains(playerUuid);
    }

    public void markPlayerCompletedQuest(UUID playerUuid) {
        if (playerUuid == null) {
            return;
        }
        completedQuestPlayers.add(playerUuid);
        this.method_80();
    }

    public boolean hasLordGift(String lordKey) {
        return lordKey != null && giftsByLordKey.containsKey(lordKey);
    }

    /**
     * The player is marked delivered even when the record is null or has a blank lord key. Such a
     * record is not stored, but the state is still flagged for saving.
     */
    public void recordGift(UUID playerUuid, GiftRecord record) {
        if (playerUuid != null) {
            deliveredPlayers.add(playerUuid);
        }
        if (record != null && !record.lordKey().isBlank()) {
            giftsByLordKey.put(record.lordKey(), record);
        }
        this.method_80();
    }

    /**
     * Does nothing for an unknown lord key and then skips saving. Otherwise it keeps the key,
     * castle id and NPC id, and replaces the dragon UUID, where null clears it. The old lord
     * entity UUID is kept when none is given.
     */
    public void updateDragon(String lordKey, UUID dragonUuid, UUID lordEntityUuid) {
        GiftRecord record = giftsByLordKey.get(lordKey);
        if (record == null) return;
        giftsByLordKey.put(lordKey, new GiftRecord(
                record.lordKey(),
                record.castleId(),
                record.lordNpcId(),
                lordEntityUuid != null ? lordEntityUuid : record.lordEntityUuid(),
                dragonUuid
        ));
        this.method_80();
    }

    public Collection<GiftRecord> gifts() {
        // Returns an immutable snapshot: callers cannot change the map through it, and later
        // changes do not appear in it.
        return List.copyOf(giftsByLordKey.values());
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 players = new class_2499();
        for (UUID playerUuid : deliveredPlayers) {
            players.add(class_2519.method_23256(playerUuid.toString()));
        }
        nbt.method_10566("delivered_players", players);

        class_2499 completedPlayers = new class_2499();
        for (UUID playerUuid : completedQuestPlayers) {
            completedPlayers.add(class_2519.method_23256(playerUuid.toString()));
        }
        nbt.method_10566("completed_quest_players", completedPlayers);

        class_2499 gifts = new class_2499();
        for (GiftRecord record : giftsByLordKey.values()) {
            class_2487 gift = new class_2487();
            gift.method_10582("lord_key", record.lordKey());
            gift.method_10582("castle_id", record.castleId());
            gift.method_10582("lord_npc_id", record.lordNpcId());
            // Null UUIDs are left out of the tag, and fromNbt reads a missing key back as null.
            if (record.lordEntityUuid() != null) {
                gift.method_25927("lord_entity_uuid", record.lordEntityUuid());
            }
            if (record.dragonUuid() != null) {
                gift.method_25927("dragon_uuid", record.dragonUuid());
            }
            gifts.add(gift);
        }
        nbt.method_10566("gifts", gifts);
        return nbt;
    }

    private static ValyrianDragonGiftWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        ValyrianDragonGiftWorldState state = new ValyrianDragonGiftWorldState();

        // Type 8 selects lists of string tags.
        class_2499 players = nbt.method_10554("delivered_players", 8);
        for (int index = 0; index < players.size(); index++) {
            try {
                // Entries that do not parse as a UUID are skipped instead of failing the load.
                state.deliveredPlayers.add(UUID.fromString(players.method_10608(index)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        class_2499 completedPlayers = nbt.method_10554("completed_quest_players", 8);
        for (int index = 0; index < completedPlayers.size(); index++) {
            try {
                state.completedQuestPlayers.add(UUID.fromString(completedPlayers.method_10608(index)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Type 10 selects lists of compound tags.
        class_2499 gifts = nbt.method_10554("gifts", 10);
        for (int index = 0; index < gifts.size(); index++) {
            class_2487 gift = gifts.method_10602(index);
            String lordKey = gift.method_10558("lord_key");
            // Records without a lord key are dropped, which matches recordGift, since it never
            // stores them.
            if (lordKey.isBlank()) {
                continue;
            }
            UUID lordEntityUuid = gift.method_25928("lord_entity_uuid") ? gift.method_25926("lord_entity_uuid") : null;
            UUID dragonUuid = gift.method_25928("dragon_uuid") ? gift.method_25926("dragon_uuid") : null;
            state.giftsByLordKey.put(lordKey, new GiftRecord(
                    lordKey,
                    gift.method_10558("castle_id"),
                    gift.method_10558("lord_npc_id"),
                    lordEntityUuid,
                    dragonUuid
            ));
        }

        return state;
    }

    /**
     * lordNpcId is the persistent NPC id that the dragon service matches against. lordEntityUuid
     * and dragonUuid may be null.
     */
    public record GiftRecord(
            String lordKey,
            String castleId,
            String lordNpcId,
            UUID lordEntityUuid,
            UUID dragonUuid
    ) {
    }
}
