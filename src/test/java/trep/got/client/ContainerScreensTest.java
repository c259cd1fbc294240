package trep.got.client;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_1661;
import net.minecraft.class_465;
import net.minecraft.class_1799;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.blacksmith.BlacksmithKingdomUnlocks;
import trep.got.client.screen.AgingBarrelScreen;
import trep.got.client.screen.BlacksmithFurnaceScreen;
import trep.got.client.screen.BrewerScreen;
import trep.got.client.screen.MarketDisplayScreen;
import trep.got.client.screen.PotCookingScreen;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;

import java.lang.reflect.Field;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class ContainerScreensTest {
    /**
     * JUnit makes a new instance for each test, so this is the position at that test's start. It
     * is restored in close.
     */
    private final class_243 start = serverPlayer().method_19538();

    @AfterEach
    void close() {
        serverPlayer().method_5814(start.field_1352, start.field_1351, start.field_1350);
        // usingContainerBlocksOpensTheirScreens leaves the player sneaking for the market display.
        serverPlayer().method_5660(false);
        serverPlayer().method_7346();
        closeScreen();
    }

    /** Using the brewer, aging barrel, pot and (sneaking) market display shows each one's screen on the client. */
    @Test
    void usingContainerBlocksOpensTheirScreens() {
        ensureCharacter();
        // Offsets 0, 2, 4 and 6 leave a one-block gap between the stations.
        assertInstanceOf(BrewerScreen.class, openAt(0, GotBlocks.BREWER));
        assertInstanceOf(AgingBarrelScreen.class, openAt(2, GotBlocks.AGING_BARREL));
        assertInstanceOf(PotCookingScreen.class, openAt(4, GotBlocks.POT));
        serverPlayer().method_5660(true);
        assertInstanceOf(MarketDisplayScreen.class, openAt(6, GotBlocks.MARKET_DISPLAY));
    }

    /** On the blacksmith's screen, the copper tab, its weapons and the craft button start forging a knife from the nuggets; the HUD shows the hits. */
    @Test
    void blacksmithCraftButtonStartsTheCraft() throws ReflectiveOperationException {
        ensureCharacter();
        class_2338 furnace = new class_2338(31100, 100, 0);
        blacksmithWorkbench(furnace);
        try {
            Host.get().useOnBlock(furnace.method_10069(2, 0, 0), class_1268.field_5808);
            assertInstanceOf(BlacksmithFurnaceScreen.class, screen());
            // The copper tab (32-pixel tabs, four a row, after the Westeros kingdoms), its first
            // group (16-pixel slots), then the craft button at 91, 112.
            int copper = BlacksmithKingdomUnlocks.westerosTabs().size();
            // This aims at the middle of a 32-pixel tab. For example, with 9 Westeros tabs copper
            // is 9: column 9 % 4 = 1, row 9 / 4 = 2, so the click lands at 5 + 32 + 16 = 53, 5 +
            // 64 + 16 = 85.
            click(5 + copper % 4 * 32 + 16, 5 + copper / 4 * 32 + 16);
            // This is the middle of the first 16-pixel slot.
            click(5 + 8, 5 + 8);
            // The offsets land inside the button rather than on its corner.
            click(91 + 17, 112 + 10);
            class_1661 inventory = serverPlayer().method_31548();
            // No copper nugget left anywhere in the inventory shows the craft has started and
            // taken its material.
            assertTrue(IntStream.range(0, inventory.method_5439()).noneMatch(slot -> inventory.method_5438(slot).method_31574(GotItems.COPPER_NUGGET)));

            // Back in the world, hammer in hand and facing the furnace, the player sees the hit to make.
            serverPlayer().method_7346();
            closeScreen();
            Host.get().tick();
            assertTrue(hudText().contains("1/3"), hudText());
        } finally {
            // This runs even when an assertion fails. It empties the inventory and removes both
            // placed blocks, so later tests do not find them.
            serverPlayer().method_31548().method_5448();
            serverPlayer().method_51469().method_8652(furnace, class_2246.field_10124.method_9564(), 3);
            serverPlayer().method_51469().method_8652(furnace.method_10069(2, 0, 0), class_2246.field_10124.method_9564(), 3);
        }
    }

    /** A left click at x, y from the corner of the open handled screen's panel. */
    private static void click(int x, int y) throws ReflectiveOperationException {
        // Clicks are given relative to the panel. Its on-screen offset sits in these private
        // fields and is added to x and y.
        Field left = class_465.class.getDeclaredField("field_2776"), top = class_465.class.getDeclaredField("field_2800");
        left.setAccessible(true);
        top.setAccessible(true);
        screen().method_25402(left.getInt(screen()) + x, top.getInt(screen()) + y, 0);
    }

    private static Object openAt(int x, class_2248 block) {
        closeScreen();
        class_3222 player = serverPlayer();
        // Blocks are placed around x 31000, clear of the other tests' sites, each with a block put
        // under it.
        class_2338 pos = new class_2338(31000 + x, 100, 0);
        player.method_51469().method_8652(pos.method_10074(), class_2246.field_10340.method_9564(), 3);
        player.method_51469().method_8652(pos, block.method_9564(), 3);
        // The player is centred on the block's x and stands 1.5 blocks short of it in z.
        player.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() - 1.5);
        // An empty hand, so the use reaches the block rather than an item.
        player.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        Host.get().useOnBlock(pos, class_1268.field_5808);
        render();
        return screen();
    }
}
