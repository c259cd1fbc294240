/*
 * Checks commander orders on the client. Key 82 switches commander mode, and key 66 arms a move
 * that a right click then aims at the block looked at. Formation changes reach the server's troop
 * profile. A move aimed inside a castle claim opens the invasion screen, while a move aimed
 * outside every claim opens nothing. close resets the pitch, closes any screen and leaves
 * commander mode, so the next test starts neutral.
 */
package trep.got.client;

import agob.host.Host;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.client.commander.CommanderClientState;
import trep.got.client.screen.CastleInvasionScreen;
import trep.got.registry.GotCastles;
import trep.got.troop.PartyFormationType;
import trep.got.troop.PlayerTroopHolder;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class ClientRulesTest {
    @AfterEach
    void close() {
        closeScreen();
        // This undoes the 90 set by orderMoveAt.
        client().field_1724.method_36457(0F);
        if (CommanderClientState.isActive()) {
            pressKey(256);
        }
    }

    /** Orders carry the chosen formation to the server; a move aimed outside every claim is sent at once, with no invasion screen. */
    @Test
    void commanderOrdersCarryTheFormationAndSkipTheInvasionScreenOutsideClaims() {
        pressKey(82);
        assertTrue(CommanderClientState.isActive());
        // Each 78-then-44 pair must change the formation stored on the server profile; it is
        // compared before and after the pair.
        pressKey(78);
        pressKey(44);
        PartyFormationType first = formation();
        pressKey(78);
        pressKey(44);
        assertNotEquals(first, formation());

        PartyFormationType second = formation();
        pressKey(78);
        // At 32000, 100, 32000 there is no claim, so no screen opens and orderMoveAt returns null.
        assertNull(orderMoveAt(new class_2338(32000, 100, 32000)));
        assertNotEquals(second, formation());
        client().field_1724.method_5814(0, 64, 0);
    }

    /** A move order aimed into a castle's claim first asks for the invasion mode. */
    @Test
    void commanderMoveIntoACastleClaimOpensTheInvasionScreen() {
        CastleInstance castle = CastleAndVillageScreensTest.readyCastle("winterfell");
        class_3218 world = serverPlayer().method_51469();
        // The client can only find the castle's claim once the outlines have been synced to it.
        Host.get().run(() -> GotCastles.syncExternalClaimOutlines(world));

        assertInstanceOf(CastleInvasionScreen.class, orderMoveAt(castle.getBannerPos()));
        render();
    }

    /** Commander mode on, move armed, the player looking down at solid ground at pos, then a right click. */
    private static Object orderMoveAt(class_2338 pos) {
        // The block below pos and the block at pos are set with flag 3, giving the ground the
        // order is aimed at.
        serverPlayer().method_51469().method_8652(pos.method_10074(), class_2246.field_10340.method_9564(), 3);
        serverPlayer().method_51469().method_8652(pos, class_2246.field_10124.method_9564(), 3);
        class_746 player = client().field_1724;
        // The player stands three blocks above the centre of pos, so with pitch 90 the view ray
        // meets the block under pos.
        player.method_5814(pos.method_10263() + 0.5, pos.method_10264() + 3, pos.method_10260() + 0.5);
        player.method_36457(90F);
        // Key 82 toggles, so it is pressed only when commander mode is off; pressing it while on
        // would leave the mode.
        if (!CommanderClientState.isActive()) {
            pressKey(82);
        }
        pressKey(66);
        // One tick runs between arming the move and the click.
        Host.get().tick();
        Host.get().run(() -> client().field_1729.method_1601(0L, 1, 1, 0));
        // Returns the screen open after the click, or null when none opened.
        return screen();
    }

    private static PartyFormationType formation() {
        return ((PlayerTroopHolder) serverPlayer()).got$getTroopProfile().getFormationType();
    }
}
