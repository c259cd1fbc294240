/*
 * Carries a single searching flag, identified by an ID built from "agob" and
 * "character_spawn_search"; the codec writes that one boolean and reads it back, so the encoded
 * payload is just that boolean.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CharacterSpawnSearchPayload(boolean searching) implements class_8710 {
    public static final class_8710.class_9154<CharacterSpawnSearchPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "character_spawn_search"));
    public static final class_9139<class_9129, CharacterSpawnSearchPayload> CODEC = class_8710.method_56484(
            (value, buf) -> buf.method_52964(value.searching()),
            buf -> new CharacterSpawnSearchPayload(buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
