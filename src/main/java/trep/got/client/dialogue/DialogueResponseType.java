/*
 * Lists the three response kinds, each with the lowercase id that the registry uses as a JSON file
 * name.
 */
package trep.got.client.dialogue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum DialogueResponseType {
    NEGATIVE("negative"),
    NEUTRAL("neutral"),
    POSITIVE("positive");

    private final String id;

    DialogueResponseType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Matches the id exactly and with case: null, blank and unknown ids all yield null, and so
     * does "Positive".
     */
    public static DialogueResponseType byId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (DialogueResponseType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
