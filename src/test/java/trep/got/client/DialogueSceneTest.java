/*
 * Checks that using a kingdom NPC starts a client-side dialogue scene that survives a HUD draw and
 * a tick and ends on key 256. A use made right after ending the scene must not start it again.
 * close shuts any scene still active and calls method_31472 on the spawned NPC.
 */
package trep.got.client;

import agob.host.Host;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1268;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.entity.NorthNpcEntity;
import trep.got.registry.GotEntities;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class DialogueSceneTest {
    /**
     * Held in a field so close can reach the NPC even when the test fails partway.
     */
    private NorthNpcEntity npc;

    @AfterEach
    void close() {
        if (DialogueSceneClientState.isActive()) {
            DialogueSceneClientState.close();
        }
        if (npc != null) {
            npc.method_31472();
        }
    }

    /** A right click on a kingdom NPC opens the dialogue scene and its HUD; Escape ends it, and a click right after is swallowed without reopening. */
    @Test
    void aRightClickOnAnNpcOpensItsDialogueAndEscapeEndsIt() {
        ensureCharacter();
        class_3222 player = serverPlayer();
        npc = GotEntities.NORTH_NPC.method_5883(player.method_51469());
        npc.method_5814(player.method_23317() + 2, player.method_23318(), player.method_23321());
        // The NPC is placed two blocks from the player on the first axis, and added to the world
        // inside Host.get().run.
        Host.get().run(() -> player.method_51469().method_8649(npc));

        Host.get().useOnEntity(npc, class_1268.field_5808);
        assertTrue(DialogueSceneClientState.isActive());
        HudRenderCallback.EVENT.invoker().onHudRender(drawContext(), ignoreFreeze -> 0F);
        Host.get().tick();
        assertTrue(DialogueSceneClientState.isActive());

        pressKey(256);
        assertFalse(DialogueSceneClientState.isActive());
        Host.get().useOnEntity(npc, class_1268.field_5808);
        // This is the same use as before, yet it must leave the scene closed.
        assertFalse(DialogueSceneClientState.isActive());
    }
}
