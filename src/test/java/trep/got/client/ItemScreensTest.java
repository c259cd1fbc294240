package trep.got.client;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.block.Play;
import trep.got.client.screen.GuidebookScreen;
import trep.got.client.screen.JournalScreen;
import trep.got.client.screen.WorldMapScreen;
import trep.got.registry.GotItems;
import trep.got.world.dimension.GotDimensionKeys;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class ItemScreensTest {
    @AfterEach
    void close() {
        closeScreen();
        // The hand is emptied and a tick runs, so the next test does not start holding the last
        // item.
        serverPlayer().setStackInHand(class_1268.field_5808, class_1799.field_8037);
        Host.get().tick();
    }

    /** Using the world map, journal and guidebook in hand opens their screens on the client. */
    @Test
    void mapJournalAndGuidebookItemsOpenTheirScreens() {
        use(GotItems.WORLD_MAP);
        assertInstanceOf(WorldMapScreen.class, screen());
        render();
        // Escape between items, so each use starts with no screen open.
        pressKey(256);
        use(GotItems.JOURNAL);
        assertInstanceOf(JournalScreen.class, screen());
        render();
        pressKey(256);
        use(GotItems.GUIDEBOOK);
        assertInstanceOf(GuidebookScreen.class, screen());
        render();
        pressKey(256);
        assertNull(screen());
    }

    /** In creative, the map's teleport key takes the player to the spot under the cursor. */
    @Test
    void creativeMapTeleportMovesThePlayer() {
        ensureCharacter();
        class_3222 player = serverPlayer();
        class_243 start = player.method_19538();
        class_1934 mode = player.getGameMode();
        // The teleport key works only in creative. The previous mode is put back in finally.
        player.method_7336(class_1934.CREATIVE);
        try {
            // The tick carries the new game mode to the client before the map opens.
            Host.get().tick();
            use(GotItems.WORLD_MAP);
            // A frame drawn with the mouse at the screen's centre puts the cursor over the map.
            // The teleport key then acts on that spot.
            screen().method_25394(drawContext(), screen().field_22789 / 2, screen().field_22790 / 2, 0F);
            pressKey(72);
            assertNotEquals(start, player.method_19538());
            // To the middle of the block under the cursor, in the map's world.
            assertEquals(0.5, player.method_23317() - Math.floor(player.method_23317()));
            assertEquals(GotDimensionKeys.ICEANDFIRE, player.method_37908().method_27983());
        } finally {
            player.method_7336(mode);
            player.method_5814(start.field_1352, start.field_1351, start.field_1350);
        }
    }

    /** With a character chosen and the item held a tick, the player right-clicks in the air with it and lets go of the key. */
    private static void use(class_1792 item) {
        ensureCharacter();
        serverPlayer().setStackInHand(class_1268.field_5808, new class_1799(item));
        Play.useItem(class_1268.field_5808);
    }
}
