package trep.got.entity.dragon;

import java.util.Optional;

import net.minecraft.class_2487;

/**
 * Saves a dragon's part selection beside its other model data: as a compound under the namespaced
 * key and as the encoded string under a short alias, like the dragon's other values.
 */
public final class DragonModelPartNbtHelper {
    private static final String MODEL_PARTS_KEY = "agob.dragon_model_parts";
    private static final String MODEL_PARTS_ALIAS_KEY = "ModelParts";

    private DragonModelPartNbtHelper() {
    }

    public static void write(class_2487 nbt, DragonModelParts parts) {
        // Null is written as DEFAULT, so a written compound always reads back as present.
        DragonModelParts resolved = parts == null ? DragonModelParts.DEFAULT : parts;
        // Both keys are written every time. On read the compound wins, and the alias is used only
        // when the compound is absent.
        nbt.method_10566(MODEL_PARTS_KEY, resolved.toNbt());
        nbt.method_10582(MODEL_PARTS_ALIAS_KEY, resolved.encode());
    }

    /**
     * Empty when neither key is present, so a dragon saved without parts keeps what it has. The
     * compound (type 10) is tried first, then the string alias (type 8).
     */
    public static Optional<DragonModelParts> read(class_2487 nbt) {
        if (nbt.method_10573(MODEL_PARTS_KEY, 10)) {
            return Optional.of(DragonModelParts.fromNbt(nbt.method_10562(MODEL_PARTS_KEY)));
        }
        if (nbt.method_10573(MODEL_PARTS_ALIAS_KEY, 8)) {
            return Optional.of(DragonModelParts.decode(nbt.method_10558(MODEL_PARTS_ALIAS_KEY)));
        }
        return Optional.empty();
    }
}
