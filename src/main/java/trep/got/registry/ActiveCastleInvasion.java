/*
 * Holds the state of one player-led castle invasion: the attacking player, the kingdoms, house and
 * castle involved, the mode, and the tick when it ends. The constructor sets the fixed fields. The
 * owning code flips the banner and reinforcement flags and counts raid kills by type through the
 * mutators. Each invasion creates its own boss bar, which has empty text until updateBossBar is
 * called with the remaining ticks; that call must be repeated whenever the label and fill should
 * change.
 */
package trep.got.registry;

import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3532;
import net.minecraft.class_5321;

import trep.got.castle.CastleInvasionMode;

final class ActiveCastleInvasion {
    private final class_5321<class_1937> dimension;
    private final UUID playerUuid;
    private final String playerName;
    private final String attackerKingdomId;
    private final String attackerHouseId;
    private final String defenderKingdomId;
    private final String castleId;
    private final CastleInvasionMode mode;
    private final long endsAtTick;
    private final long durationTicks;
    private final class_3213 bossBar;
    private boolean awaitingBannerBreak;
    private boolean reinforcementsSpawned;
    private int raidNormalKills;
    private int raidProfessionKills;
    private int raidGuardKills;
    private int raidLordKills;

    ActiveCastleInvasion(
        class_5321<class_1937> dimension,
        UUID playerUuid,
        String playerName,
        String attackerKingdomId,
        String attackerHouseId,
        String defenderKingdomId,
        String castleId,
        CastleInvasionMode mode,
        long endsAtTick,
        long durationTicks
    ) {
        this.dimension = dimension;
        this.playerUuid = playerUuid;
        // Null names and ids are replaced here, so later string building never meets null;
        // castleId, dimension and mode are stored as given and may still be null.
        this.playerName = playerName == null ? "Unknown Player" : playerName;
        this.attackerKingdomId = attackerKingdomId == null ? "" : attackerKingdomId;
        this.attackerHouseId = attackerHouseId == null ? "" : attackerHouseId;
        this.defenderKingdomId = defenderKingdomId == null ? "" : defenderKingdomId;
        this.castleId = castleId;
        this.mode = mode;
        this.endsAtTick = endsAtTick;
        this.durationTicks = durationTicks;
        // The bar starts with empty text, and its look is set once here from the two enum
        // constants for the whole invasion.
        this.bossBar = new class_3213(class_2561.method_43470(""), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
    }

    class_5321<class_1937> dimension() {
        return this.dimension;
    }

    UUID playerUuid() {
        return this.playerUuid;
    }

    String playerName() {
        return this.playerName;
    }

    String attackerKingdomId() {
        return this.attackerKingdomId;
    }

    String attackerHouseId() {
        return this.attackerHouseId;
    }

    String defenderKingdomId() {
        return this.defenderKingdomId;
    }

    String castleId() {
        return this.castleId;
    }

    CastleInvasionMode mode() {
        return this.mode;
    }

    long endsAtTick() {
        return this.endsAtTick;
    }

    /**
     * Subtracting half the duration from the end gives the midpoint: endsAtTick 12000 with
     * duration 6000 gives 9000. Integer division drops an odd tick, so a duration of 6001 also
     * gives 9000.
     */
    long halfwayTick() {
        return this.endsAtTick - this.durationTicks / 2L;
    }

    class_3213 bossBar() {
        return this.bossBar;
    }

    boolean awaitingBannerBreak() {
        return this.awaitingBannerBreak;
    }

    void setAwaitingBannerBreak(boolean awaitingBannerBreak) {
        this.awaitingBannerBreak = awaitingBannerBreak;
    }

    boolean reinforcementsSpawned() {
        return this.reinforcementsSpawned;
    }

    void setReinforcementsSpawned(boolean reinforcementsSpawned) {
        this.reinforcementsSpawned = reinforcementsSpawned;
    }

    /**
     * The kill counters only ever go up; nothing in this class resets them, so they total across
     * the whole invasion.
     */
    void addRaidNormalKill() {
        this.raidNormalKills++;
    }

    void addRaidProfessionKill() {
        this.raidProfessionKills++;
    }

    void addRaidGuardKill() {
        this.raidGuardKills++;
    }

    void addRaidLordKill() {
        this.raidLordKills++;
    }

    int raidNormalKills() {
        return this.raidNormalKills;
    }

    int raidProfessionKills() {
        return this.raidProfessionKills;
    }

    int raidGuardKills() {
        return this.raidGuardKills;
    }

    int raidLordKills() {
        return this.raidLordKills;
    }

    /**
     * The label is the mode name plus the formatted remaining time. The fill is remaining over
     * duration, clamped to 0..1: 1500 of 6000 ticks gives 0.25, and a negative remaining gives 0.
     * A zero or negative duration yields an empty bar instead of dividing by zero.
     */
    void updateBossBar(long remainingTicks) {
        this.bossBar.method_5413(class_2561.method_43470(displayNameFor(this.mode) + " | " + GotCastles.formatRemainingTime(remainingTicks)));
        float percent = this.durationTicks <= 0L ? 0.0F : class_3532.method_15363((float) remainingTicks / (float) this.durationTicks, 0.0F, 1.0F);
        this.bossBar.method_5408(percent);
    }

    /**
     * The switch expression must be exhaustive, so a new enum constant without a case here fails
     * to compile; a null mode throws NullPointerException.
     */
    private static String displayNameFor(CastleInvasionMode mode) {
        String s = switch (mode) {
            case CRUSADE -> "Crusade";
            case RAID -> "Raid";
            case CHALLENGE -> "Challenge";
            case CONQUER -> "Conquer";
        };
        return s;
    }
}
