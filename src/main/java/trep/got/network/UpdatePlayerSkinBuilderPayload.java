/*
 * Wraps one skin-builder profile as a network payload, with an id and a codec that hand the buffer
 * to the profile's own write and read methods.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.character.PlayerSkinBuilderProfile;

public record UpdatePlayerSkinBuilderPayload(PlayerSkinBuilderProfile profile) implements class_8710 {
    public static final class_8710.class_9154<UpdatePlayerSkinBuilderPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "update_player_skin_builder"));
    public static final class_9139<class_9129, UpdatePlayerSkinBuilderPayload> CODEC = class_8710.method_56484((value, buf) -> value.profile.write(buf), buf -> new UpdatePlayerSkinBuilderPayload(PlayerSkinBuilderProfile.read(buf)));

    public UpdatePlayerSkinBuilderPayload {
        // A null profile becomes PlayerSkinBuilderProfile.DEFAULT, so the encoder's
        // value.profile.write never runs on null.
        profile = profile == null ? PlayerSkinBuilderProfile.DEFAULT : profile;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
