/*
 * Keeps the boss bar for an AI kingdom's invasion of one castle. Before the attack its text is a
 * countdown, and during the attack it counts the attackers left. syncPlayers replaces the viewer
 * set on each call, and the two update methods can be called in any order.
 */
package trep.got.registry;

import java.util.List;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

final class ActiveKingdomAiInvasion {
    private final String castleId;
    private final class_3213 bossBar;

    ActiveKingdomAiInvasion(String castleId) {
        this.castleId = castleId;
        this.bossBar = new class_3213(class_2561.method_43470(""), class_1259.class_1260.field_5782, class_1259.class_1261.field_5795);
    }

    class_3213 bossBar() {
        return this.bossBar;
    }

    /**
     * Clearing first and then re-adding makes the viewers exactly the given list, so players
     * missing from it stop seeing the bar.
     */
    void syncPlayers(List<class_3222> players) {
        this.bossBar.method_14094();

        for (class_3222 player : players) {
            this.bossBar.method_14088(player);
        }
    }

    void updateIncomingBossBar(long remainingTicks, long durationTicks, String modeName) {
        this.bossBar.method_5413(class_2561.method_43470(modeName + " Incoming | " + GotCastles.formatRemainingTime(remainingTicks)));
        // Remaining over duration is clamped to 0..1; a non-positive duration shows an empty bar
        // rather than dividing by zero.
        float percent = durationTicks <= 0L ? 0.0F : class_3532.method_15363((float) remainingTicks / durationTicks, 0.0F, 1.0F);
        this.bossBar.method_5408(percent);
    }

    void updateInvasionBossBar(int attackersRemaining, int attackersTotal, String modeName) {
        this.bossBar.method_5413(class_2561.method_43470(modeName + " Assault | " + attackersRemaining + " remaining"));
        // For example, 3 of 12 attackers left gives 0.25, and a total of zero shows an empty bar.
        float percent = attackersTotal <= 0 ? 0.0F : class_3532.method_15363((float) attackersRemaining / attackersTotal, 0.0F, 1.0F);
        this.bossBar.method_5408(percent);
    }
}
