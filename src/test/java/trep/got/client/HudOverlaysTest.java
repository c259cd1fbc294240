/*
 * Checks two HUD overlays. Conflict announcements sent through ModAdvancementService reach the HUD
 * only while invasion announcements are enabled. A castle's claim name is drawn once the client
 * player stands inside the claim. Since announcements may queue behind others, shownOrWaiting
 * accepts a title that is either drawn or still waiting in the HUD's PENDING queue. restore
 * re-enables announcements after each test.
 */
package trep.got.client;

import agob.host.Host;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.advancement.ModAdvancementService;
import trep.got.castle.CastleInstance;
import trep.got.client.announcement.GotInvasionAnnouncementSettings;
import trep.got.client.claim.ClaimOutlineClientState;
import trep.got.client.toast.WorldAnnouncementToastHud;
import trep.got.registry.GotCastles;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class HudOverlaysTest {
    @AfterEach
    void restore() {
        GotInvasionAnnouncementSettings.setEnabled(client(), true);
    }

    /** Conflict announcements show on the HUD only while invasion announcements are switched on. */
    @Test
    void conflictAnnouncementsFollowTheirSetting() {
        ensureCharacter();
        GotInvasionAnnouncementSettings.setEnabled(client(), false);
        announce("Muted Siege");
        assertFalse(shownOrWaiting("Muted Siege"));

        GotInvasionAnnouncementSettings.setEnabled(client(), true);
        // With announcements back on and initialize run, isEnabled must report true before the
        // next announcement is sent.
        GotInvasionAnnouncementSettings.initialize(client());
        assertTrue(GotInvasionAnnouncementSettings.isEnabled());
        announce("Heard Siege");
        assertTrue(shownOrWaiting("Heard Siege"));
    }

    /** Walking into a castle's claim shows its name on the HUD. */
    @Test
    void enteringAClaimShowsItsName() {
        ensureCharacter();
        CastleInstance castle = CastleAndVillageScreensTest.readyCastle("winterfell");
        class_3218 world = serverPlayer().method_51469();
        Host.get().run(() -> GotCastles.syncExternalClaimOutlines(world));
        String name = ClaimOutlineClientState.getClaimById(castle.getId()).name();
        class_746 player = client().field_1724;
        player.method_5814(castle.getBannerPos().method_10263() + 0.5, castle.getBannerPos().method_10264(), castle.getBannerPos().method_10260() + 0.5);
        String shown = "";
        // The HUD is redrawn after each of up to 40 ticks, stopping once the name shows; on
        // failure the last drawn text becomes the message.
        for (int i = 0; i < 40 && !shown.contains(name); i++) {
            Host.get().tick();
            shown = hudText();
        }
        assertTrue(shown.contains(name), shown);
        // The client player is moved back to 0, 64, 0 so it no longer stands in the claim.
        player.method_5814(0, 64, 0);
    }

    private static void announce(String title) {
        Host.get().run(() -> ModAdvancementService.send(serverPlayer(), "kingdom_conflict_test", title, "", class_1802.field_8371, -1, -1));
    }

    /** Drawn on the HUD, or still queued behind announcements shown one by one in real time. */
    private static boolean shownOrWaiting(String title) {
        // Twenty HUD draws are tried before falling back to the queue.
        for (int i = 0; i < 20; i++) {
            if (hudText().contains(title)) {
                return true;
            }
        }
        try {
            Field pending = WorldAnnouncementToastHud.class.getDeclaredField("PENDING");
            pending.setAccessible(true);
            // The text "title=" plus the title plus a comma must appear in the queue's string
            // form. The comma keeps "Heard Siege" from matching a queued "Heard Sieges".
            return pending.get(null).toString().contains("title=" + title + ",");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
