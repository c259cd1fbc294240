/*
 * Carries the client and its local player into each menu section; the player may be null, and the
 * kingdom and religion sections check hasPlayer before reading any selection.
 */
package trep.got.client.gui.character;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public record CharacterMenuRenderState(class_310 client, class_746 player) {
    /**
     * Both branches build the same record, so a null field_1724 simply yields a state whose
     * hasPlayer reports false.
     */
    public static CharacterMenuRenderState create(class_310 client) {
        class_746 player = client.field_1724;

        if (player == null) {
            return new CharacterMenuRenderState(
                    client,
                    null
            );
        }

        return new CharacterMenuRenderState(
                client,
                player
        );
    }

    public boolean hasPlayer() {
        return player != null;
    }
}
