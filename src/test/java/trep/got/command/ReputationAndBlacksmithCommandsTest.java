/*
 * Checks the reputation and blacksmith admin commands, each run by the host on another player. The
 * reputation test sets a title, then adds and removes experience against a baseline taken after
 * the set. It also checks that a zero amount and a non-operator are refused. The blacksmith test
 * unlocks the first unlockable kingdom, checks that a repeat is reported, unlocks the rest with
 * all and checks an unknown name.
 */
package trep.got.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.blacksmith.BlacksmithKingdomUnlocks;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;

class ReputationAndBlacksmithCommandsTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void reputationSetAddAndRemove() {
        class_3222 sansa = KingdomsPlay.other("Sansa");
        ReputationProfile profile = ((PlayerReputationHolder) sansa).got$getReputationProfile();
        assertTrue(KingdomsPlay.host().runLine("reputation set Sansa soldier").contains("Set reputation title of Sansa to Soldier"));
        assertEquals(ReputationTitle.SOLDIER, profile.getTitle());
        // The baseline is read after the title is set, so the checks below measure only the
        // amounts added and removed.
        int experience = profile.getExperience();

        assertTrue(KingdomsPlay.host().runLine("reputation exp add Sansa 40").contains("Added 40 reputation exp to Sansa"));
        assertEquals(experience + 40, profile.getExperience());
        assertTrue(KingdomsPlay.host().runLine("reputation exp remove Sansa 15").contains("Removed 15 reputation exp from Sansa"));
        // Net change 40 - 15 = 25 over the baseline.
        assertEquals(experience + 25, profile.getExperience());

        // An amount of zero is rejected as an error rather than accepted as a no-op.
        assertTrue(KingdomsPlay.host().runLine("reputation exp add Sansa 0").startsWith("error: "));
        // Sent by Sansa herself, not the host, so it is refused, and the title stays Soldier.
        assertTrue(KingdomsPlay.run(sansa, "reputation set Sansa king").startsWith("error: "));
        assertEquals(ReputationTitle.SOLDIER, profile.getTitle());
    }

    @Test
    void blacksmithUnlocksOneKingdomThenAll() {
        class_3222 gendry = KingdomsPlay.other("Gendry");
        class_2960 first = BlacksmithKingdomUnlocks.unlockableKingdomTabs().getFirst();
        assertFalse(BlacksmithKingdomUnlocks.isUnlocked(gendry, first));
        // Passes only the path part of the id, without its namespace.
        String out = KingdomsPlay.host().runLine("blacksmith Gendry " + first.method_12832());
        assertTrue(out.contains("blacksmith recipes for Gendry."), out);
        assertTrue(BlacksmithKingdomUnlocks.isUnlocked(gendry, first));
        // The full id, namespace included, names the same kingdom, which is now reported as
        // already unlocked.
        assertTrue(KingdomsPlay.host().runLine("blacksmith Gendry " + first).contains("Gendry already has "));

        // The first kingdom is already unlocked, so all reports only the rest: with 5 tabs the
        // message reads Unlocked 4.
        int rest = BlacksmithKingdomUnlocks.unlockableKingdomTabs().size() - 1;
        out = KingdomsPlay.host().runLine("blacksmith Gendry all");
        assertTrue(out.contains("Unlocked " + rest + " blacksmith kingdoms for Gendry."), out);
        for (class_2960 kingdom : BlacksmithKingdomUnlocks.unlockableKingdomTabs()) {
            assertTrue(BlacksmithKingdomUnlocks.isUnlocked(gendry, kingdom), kingdom.toString());
        }
        // A name that matches no tab gets the unknown-kingdom message.
        assertTrue(KingdomsPlay.host().runLine("blacksmith Gendry atlantis").contains("Unknown blacksmith kingdom 'atlantis'."));
    }
}
