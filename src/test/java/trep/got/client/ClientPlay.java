package trep.got.client;

import agob.host.Host;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3222;
import net.minecraft.class_309;
import net.minecraft.class_332;
import net.minecraft.class_437;

import trep.got.block.Play;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.network.SelectCharacterPayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotItems;
import trep.got.registry.GotReligionOptions;

/** The client side of the one host, driven as the player drives it: keys, clicks, blocks placed. */
final class ClientPlay {
    private ClientPlay() {
    }

    static class_310 client() {
        // The host is fetched first, so the client is only read once the shared host is running.
        Host.get();
        return class_310.method_1551();
    }

    static class_3222 serverPlayer() {
        Host.get();
        return LocalNetworking.connectedPlayer();
    }

    /**
     * Chooses the first religion and primary character option, sending what the character
     * selection screen's confirm sends, so the client tick no longer forces that screen.
     */
    static void ensureCharacter() {
        client();
        // If a character is already chosen, nothing is sent.
        if (!CharacterSelectionClientState.requiresSelection()) {
            return;
        }
        CharacterSelectionOption option = GotCharacterOptions.getPrimaryOptions().get(0);
        Host.get().run(() -> ClientPlayNetworking.send(new SelectCharacterPayload(
                GotReligionOptions.getAll().get(0).id(), option.kingdomId().toString(), option.id(), "", new String[0], null)));
        // The forced screen is closed once the selection is accepted.
        closeScreen();
    }

    /** Keeps the player's character as it is now; founding and disbanding a kingdom changes it. */
    static Runnable keepCharacter() {
        PlayerCharacterProfile character = ((PlayerCharacterHolder) serverPlayer()).got$getCharacterProfile();
        PlayerCharacterProfile saved = PlayerCharacterProfile.fromNbt(character.toNbt());
        return () -> character.copyFrom(saved);
    }

    /** With a character chosen, presses and releases a key in the host's play. */
    static void pressKey(int key) {
        ensureCharacter();
        class_309 keyboard = new class_309(client());
        Host.get().run(() -> {
            // Action 1 presses the key and action 0 releases it, as one keystroke.
            keyboard.method_1466(0L, key, 0, 1, 0);
            keyboard.method_1466(0L, key, 0, 0, 0);
        });
    }

    /** Draws one HUD frame and gives back the text drawn on it. */
    static String hudText() {
        StringBuilder drawn = new StringBuilder();
        // Each text draw is recorded; centred text is recorded but not drawn, since that override
        // doesn't call super.
        class_332 context = new class_332(client(), client().method_22940().method_23000()) {
            @Override
            public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
                drawn.append(text).append('\n');
                return super.method_51433(textRenderer, text, x, y, color, shadow);
            }

            @Override
            public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
                drawn.append(text.getString()).append('\n');
                return super.method_51439(textRenderer, text, x, y, color, shadow);
            }

            @Override
            public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
                drawn.append(text.getString()).append('\n');
            }
        };
        // The HUD is drawn once with a tick delta of 0.
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 0F);
        return drawn.toString();
    }

    /**
     * The player, holding a blacksmith's hammer and four copper nuggets, places a blacksmith's
     * furnace at pos and its table two blocks east, and stands in front of the furnace facing it.
     */
    static void blacksmithWorkbench(class_2338 pos) {
        Play.place(pos, GotBlocks.BLACKSMITH_FURNACE);
        Play.place(pos.method_10069(2, 0, 0), GotBlocks.BLACKSMITH_TABLE);
        Play.hold(GotItems.BLACKSMITH_HAMMER, 1);
        serverPlayer().method_31548().method_7394(new class_1799(GotItems.COPPER_NUGGET, 4));
        // The player stands 1.5 blocks north of the furnace, facing +z toward it and looking down
        // 40 degrees.
        serverPlayer().method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() - 1.5, 0F, 40F);
    }

    static class_437 screen() {
        return client().field_1755;
    }

    /** A draw context as the game hands to a screen's render. */
    static class_332 drawContext() {
        return new class_332(client(), client().method_22940().method_23000());
    }

    /** Renders the open screen once, as a frame would. */
    static void render() {
        // The screen is rendered once with the mouse at 0,0 and a tick delta of 0.
        screen().method_25394(drawContext(), 0, 0, 0F);
    }

    static void closeScreen() {
        client().method_1507(null);
    }
}
