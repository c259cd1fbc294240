package trep.got.client;

import agob.host.Host;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3222;
import net.minecraft.class_309;
import net.minecraft.class_332;
import net.minecraft.class_437;

import trep.got.character.CharacterSelectionOption;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.network.SelectCharacterPayload;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotReligionOptions;

/** The client side of the one host, driven as the game drives it: keys, client ticks, clicks. */
final class ClientPlay {
    private ClientPlay() {
    }

    static class_310 client() {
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
        if (!CharacterSelectionClientState.requiresSelection()) {
            return;
        }
        CharacterSelectionOption option = GotCharacterOptions.getPrimaryOptions().get(0);
        Host.get().run(() -> ClientPlayNetworking.send(new SelectCharacterPayload(
                GotReligionOptions.getAll().get(0).id(), option.kingdomId().toString(), option.id(), "", new String[0], null)));
        closeScreen();
    }

    /** With a character chosen, presses and releases a key, then runs one client tick. */
    /** Keeps the player's character as it is now; founding and disbanding a kingdom changes it. */
    static Runnable keepCharacter() {
        PlayerCharacterProfile character = ((PlayerCharacterHolder) serverPlayer()).got$getCharacterProfile();
        PlayerCharacterProfile saved = PlayerCharacterProfile.fromNbt(character.toNbt());
        return () -> character.copyFrom(saved);
    }

    static void pressKey(int key) {
        ensureCharacter();
        class_309 keyboard = new class_309(client());
        keyboard.method_1466(0L, key, 0, 1, 0);
        keyboard.method_1466(0L, key, 0, 0, 0);
        clientTick();
    }

    /** One client tick: the player ticks, then the end-of-tick listeners run. */
    static void clientTick() {
        client().field_1724.method_5773();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client());
    }

    /** Draws one HUD frame and gives back the text drawn on it. */
    static String hudText() {
        StringBuilder drawn = new StringBuilder();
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
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 0F);
        return drawn.toString();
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
        screen().method_25394(drawContext(), 0, 0, 0F);
    }

    static void closeScreen() {
        client().method_1507(null);
    }
}
