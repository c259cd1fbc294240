package trep.got.client;

import agob.host.Host;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.commander.CommanderClientState;
import trep.got.client.screen.KingdomScreen;
import trep.got.client.screen.MainHubScreen;
import trep.got.client.ui.GotClientUiSettings;
import trep.got.entity.DragonAge;
import trep.got.entity.DragonEntity;
import trep.got.registry.GotEntities;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class KeyBindingsTest {
    @AfterEach
    void close() {
        closeScreen();
        GotClientUiSettings.setDefaultMainModMenu(client(), true);
        if (CommanderClientState.isActive()) {
            pressKey(256);
        }
    }

    /** K opens the kingdom screen; the hub key does nothing while the default menu is switched off. */
    @Test
    void kingdomKeyOpensKingdomScreenAndHubKeyFollowsTheMenuSetting() {
        ensureCharacter();
        pressKey(75);
        assertInstanceOf(KingdomScreen.class, screen());
        render();
        pressKey(256);
        assertNull(screen());

        GotClientUiSettings.setDefaultMainModMenu(client(), false);
        pressKey(74);
        assertNull(screen());
        GotClientUiSettings.setDefaultMainModMenu(client(), true);
        pressKey(74);
        assertInstanceOf(MainHubScreen.class, screen());
    }

    /** Riding a dragon, one jump press does not take off; a second within 7 ticks does. */
    @Test
    void aDoubleJumpOnADragonStartsItsFlight() {
        ensureCharacter();
        class_3222 player = serverPlayer();
        class_3218 world = player.method_51469();
        class_2338 was = player.method_24515();
        player.method_5808(34100.5, 65, 3.5, 0.0F, 0.0F);
        DragonEntity dragon = GotEntities.DRAGON.method_5883(world);
        dragon.method_5814(34100.5, 65, 0.5);
        world.method_8649(dragon);
        dragon.setDragonAge(DragonAge.ADULT);
        try {
            Host.get().useOnEntity(dragon, class_1268.field_5808);
            assertSame(dragon, player.method_5854());
            jump();
            assertFalse(dragon.isFlightActive());
            jump();
            assertTrue(dragon.isFlightActive());
        } finally {
            player.method_5848();
            dragon.method_31472();
            player.method_5814(was.method_10263() + 0.5, was.method_10264(), was.method_10260() + 0.5);
        }
    }

    /** Holds the jump key through one tick, then lets it go through the next. */
    private static void jump() {
        class_309 keyboard = new class_309(client());
        Host.get().run(() -> keyboard.method_1466(0L, 32, 0, 1, 0));
        Host.get().run(() -> keyboard.method_1466(0L, 32, 0, 0, 0));
    }

    /** R toggles commander mode, whose HUD then draws; Escape leaves it. */
    @Test
    void commanderKeyTogglesCommanderModeAndItsHud() {
        ensureCharacter();
        pressKey(82);
        assertTrue(CommanderClientState.isActive());
        assertNull(screen());
        HudRenderCallback.EVENT.invoker().onHudRender(drawContext(), ignoreFreeze -> 0F);
        pressKey(82);
        assertFalse(CommanderClientState.isActive());
        pressKey(82);
        assertTrue(CommanderClientState.isActive());
        pressKey(256);
        assertFalse(CommanderClientState.isActive());
    }
}
