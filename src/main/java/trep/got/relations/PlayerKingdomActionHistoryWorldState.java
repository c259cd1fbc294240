/*
 * Keeps a server-wide log for each player and each kingdom: the player's relation value, NPC kills
 * counted by role, how often they were caught lockpicking, and the total blocks travelled. Every
 * record method first drops calls with missing ids. It then finds or creates the player entry and
 * the kingdom entry, updates them, and marks the state as changed so it gets saved. Saving writes
 * the players, and each player's kingdoms, as nested NBT lists. Loading rebuilds them in the same
 * order and skips kingdom entries whose id is blank. Code outside this class cannot change the
 * entries directly, because their mutators are private.
 */
package trep.got.relations;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import trep.got.entity.KingdomNpcRole;

public final class PlayerKingdomActionHistoryWorldState extends class_18 {
    private static final String STATE_ID = "gotmod.player_kingdom_action_history";
    /**
     * TYPE pairs the no-argument constructor, used for a fresh world, with fromNbt, used when
     * saved data exists; STATE_ID is the key the data is stored under.
     */
    private static final class_18.class_8645<PlayerKingdomActionHistoryWorldState> TYPE = new class_18.class_8645<PlayerKingdomActionHistoryWorldState>(PlayerKingdomActionHistoryWorldState::new, PlayerKingdomActionHistoryWorldState::fromNbt, class_4284.field_45077);
    /**
     * Insertion order is kept, so players are saved in the order they were first recorded.
     */
    private final Map<UUID, PlayerEntry> players = new LinkedHashMap<UUID, PlayerEntry>();

    public PlayerKingdomActionHistoryWorldState() {
    }

    /**
     * Goes through the server's overworld rather than the world passed in, so every dimension
     * shares one instance. The first call either loads the saved data or creates an empty state.
     */
    public static PlayerKingdomActionHistoryWorldState get(class_3218 world) {
        return world.method_8503().method_30002().method_17983().method_17924(TYPE, STATE_ID);
    }

    /**
     * A non-blank name overwrites the stored one on every call, so the entry shows the player's
     * latest name. A null or blank name keeps the previous one.
     */
    public PlayerEntry getOrCreatePlayer(UUID playerUuid, String playerName) {
        PlayerEntry entry = this.players.computeIfAbsent(playerUuid, uuid -> new PlayerEntry(uuid, playerName));
        entry.setPlayerName(playerName);
        return entry;
    }

    /**
     * Returns the map's live values view, not a copy, so players added later also appear in it.
     */
    public Collection<PlayerEntry> players() {
        return this.players.values();
    }

    public void recordRelation(UUID playerUuid, String playerName, String kingdomId, int relation) {
        // Ignores calls without a player id or a kingdom id, so no nameless entry is ever created.
        if (playerUuid == null || kingdomId == null || kingdomId.isBlank()) {
            return;
        }
        PlayerEntry player = this.getOrCreatePlayer(playerUuid, playerName);
        player.getOrCreateKingdom(kingdomId).setRelation(relation);
        // Marks the state as changed; the new value is saved only because of this call.
        this.method_80();
    }

    public void recordNpcKill(UUID playerUuid, String playerName, String kingdomId, KingdomNpcRole role, int relation) {
        // A null role drops the whole call, so the relation is not updated either.
        if (playerUuid == null || kingdomId == null || kingdomId.isBlank() || role == null) {
            return;
        }
        PlayerEntry player = this.getOrCreatePlayer(playerUuid, playerName);
        KingdomEntry kingdom = player.getOrCreateKingdom(kingdomId);
        kingdom.setRelation(relation);
        kingdom.addNpcKill(role);
        this.method_80();
    }

    public void recordLockpickingCaught(UUID playerUuid, String playerName, String kingdomId, int relation) {
        if (playerUuid == null || kingdomId == null || kingdomId.isBlank()) {
            return;
        }
        PlayerEntry player = this.getOrCreatePlayer(playerUuid, playerName);
        KingdomEntry kingdom = player.getOrCreateKingdom(kingdomId);
        kingdom.setRelation(relation);
        // Stores the current relation first, then adds one to the caught counter.
        kingdom.addLockpickingCaught();
        this.method_80();
    }

    public void addBlocksTravelled(UUID playerUuid, String playerName, long blocks) {
        // Zero and negative distances are ignored, so this path can only increase the total.
        if (playerUuid == null || blocks <= 0L) {
            return;
        }
        this.getOrCreatePlayer(playerUuid, playerName).addBlocksTravelled(blocks);
        this.method_80();
    }

    /**
     * Writes each player entry as one compound in a "players" list, in map order.
     */
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 playerList = new class_2499();
        for (PlayerEntry player : this.players.values()) {
            playerList.add(player.toNbt());
        }
        nbt.method_10566("players", playerList);
        return nbt;
    }

    /**
     * Keys each loaded entry by its saved uuid. If two entries share a uuid, the later one
     * replaces the earlier one.
     */
    private static PlayerKingdomActionHistoryWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        PlayerKingdomActionHistoryWorldState state = new PlayerKingdomActionHistoryWorldState();
        class_2499 playerList = nbt.method_10554("players", 10);
        for (int index = 0; index < playerList.size(); ++index) {
            PlayerEntry player = PlayerEntry.fromNbt(playerList.method_10602(index));
            state.players.put(player.playerUuid(), player);
        }
        return state;
    }

    /**
     * Everything recorded for one player. The uuid is fixed at creation; the name, the distance
     * and the kingdom entries change only through the outer class.
     */
    public static final class PlayerEntry {
        private final UUID playerUuid;
        private String playerName;
        private long blocksTravelled;
        private final Map<String, KingdomEntry> kingdoms = new LinkedHashMap<String, KingdomEntry>();

        private PlayerEntry(UUID playerUuid, String playerName) {
            this.playerUuid = playerUuid;
            this.setPlayerName(playerName);
        }

        public UUID playerUuid() {
            return this.playerUuid;
        }

        public String playerName() {
            return this.playerName;
        }

        public long blocksTravelled() {
            return this.blocksTravelled;
        }

        /**
         * Only looks the kingdom up and never creates one; returns null for a null id or a kingdom
         * with no history.
         */
        public KingdomEntry getKingdom(String kingdomId) {
            return kingdomId == null ? null : this.kingdoms.get(kingdomId);
        }

        /**
         * Expects a non-blank id; the record methods check this before calling.
         */
        private KingdomEntry getOrCreateKingdom(String kingdomId) {
            return this.kingdoms.computeIfAbsent(kingdomId, KingdomEntry::new);
        }

        /**
         * "Someone" is used only when no name was ever stored, for example when the first call
         * passes a blank name. A later blank name never replaces a real one.
         */
        private void setPlayerName(String playerName) {
            if (playerName != null && !playerName.isBlank()) {
                this.playerName = playerName;
            } else if (this.playerName == null) {
                this.playerName = "Someone";
            }
        }

        /**
         * The result is kept at zero or above; adding -5 to a total of 3 gives 0, not -2.
         */
        private void addBlocksTravelled(long blocks) {
            this.blocksTravelled = Math.max(0L, this.blocksTravelled + blocks);
        }

        private class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_25927("uuid", this.playerUuid);
            nbt.method_10582("name", this.playerName);
            nbt.method_10544("blocks_travelled", this.blocksTravelled);
            class_2499 kingdomList = new class_2499();
            for (KingdomEntry kingdom : this.kingdoms.values()) {
                kingdomList.add(kingdom.toNbt());
            }
            nbt.method_10566("kingdoms", kingdomList);
            return nbt;
        }

        /**
         * The name goes through setPlayerName, so a blank saved name becomes "Someone". A negative
         * saved distance is read as 0.
         */
        private static PlayerEntry fromNbt(class_2487 nbt) {
            PlayerEntry entry = new PlayerEntry(nbt.method_25926("uuid"), nbt.method_10558("name"));
            entry.blocksTravelled = Math.max(0L, nbt.method_10537("blocks_travelled"));
            class_2499 kingdomList = nbt.method_10554("kingdoms", 10);
            for (int index = 0; index < kingdomList.size(); ++index) {
                KingdomEntry kingdom = KingdomEntry.fromNbt(kingdomList.method_10602(index));
                // The constructor turns a null id into "", so this check drops both missing and
                // blank kingdom ids.
                if (kingdom.kingdomId().isBlank()) continue;
                entry.kingdoms.put(kingdom.kingdomId(), kingdom);
            }
            return entry;
        }
    }

    /**
     * One player's history with one kingdom: the last relation value, the caught count and the
     * kill counts for each role.
     */
    public static final class KingdomEntry {
        private final String kingdomId;
        private int relation;
        private int lockpickingCaught;
        /**
         * A role with no entry in this map counts as zero kills.
         */
        private final EnumMap<KingdomNpcRole, Integer> npcKillsByRole = new EnumMap<KingdomNpcRole, Integer>(KingdomNpcRole.class);

        private KingdomEntry(String kingdomId) {
            this.kingdomId = kingdomId == null ? "" : kingdomId;
        }

        public String kingdomId() {
            return this.kingdomId;
        }

        public int relation() {
            return this.relation;
        }

        public int lockpickingCaught() {
            return this.lockpickingCaught;
        }

        /**
         * Adds up the counts of all roles; counts of 2 and 3 give 5. Returns 0 when no kill has
         * been recorded.
         */
        public int totalNpcKills() {
            int total = 0;
            for (Integer killCount : this.npcKillsByRole.values()) {
                total += killCount;
            }
            return total;
        }

        public int npcKills(KingdomNpcRole role) {
            return role == null ? 0 : this.npcKillsByRole.getOrDefault(role, 0);
        }

        private void setRelation(int relation) {
            // Every stored relation, whether recorded or loaded, passes through
            // KingdomRelationsService.clamp.
            this.relation = KingdomRelationsService.clamp(relation);
        }

        private void addNpcKill(KingdomNpcRole role) {
            this.npcKillsByRole.merge(role, 1, Integer::sum);
        }

        private void addLockpickingCaught() {
            ++this.lockpickingCaught;
        }

        private class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("kingdom_id", this.kingdomId);
            nbt.method_10569("relation", this.relation);
            nbt.method_10569("lockpicking_caught", this.lockpickingCaught);
            class_2487 kills = new class_2487();
            for (Map.Entry<KingdomNpcRole, Integer> entry : this.npcKillsByRole.entrySet()) {
                // Each count is saved under the role's enum constant name, so data saved under a
                // constant that is later renamed will not load.
                kills.method_10569(entry.getKey().name(), Math.max(0, entry.getValue()));
            }
            nbt.method_10566("npc_kills", kills);
            return nbt;
        }

        /**
         * Reads the relation back through setRelation, so it is clamped again. Negative counters
         * are read as 0.
         */
        private static KingdomEntry fromNbt(class_2487 nbt) {
            KingdomEntry entry = new KingdomEntry(nbt.method_10558("kingdom_id"));
            entry.setRelation(nbt.method_10550("relation"));
            entry.lockpickingCaught = Math.max(0, nbt.method_10550("lockpicking_caught"));
            class_2487 kills = nbt.method_10562("npc_kills");
            for (String roleId : kills.method_10541()) {
                try {
                    // valueOf throws IllegalArgumentException for a name that is not a constant of
                    // the enum; the catch below skips that entry.
                    KingdomNpcRole role = KingdomNpcRole.valueOf(roleId);
                    entry.npcKillsByRole.put(role, Math.max(0, kills.method_10550(roleId)));
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    // unknown role names are skipped
                }
            }
            return entry;
        }
    }
}
