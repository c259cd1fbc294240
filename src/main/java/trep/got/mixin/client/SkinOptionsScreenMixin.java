/*
 * Appends a toggle to the options list that method_60329 fills, but only on a class_440 screen.
 * The toggle shows whether the AGoB base skin is the NPC one or the player one. It starts from the
 * stored skin builder profile. Each change stores a new profile in CharacterSelectionClientState
 * and, while a network handler exists, sends it in an UpdatePlayerSkinBuilderPayload.
 */
package trep.got.mixin.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_353;
import net.minecraft.class_440;
import net.minecraft.class_4667;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.character.PlayerSkinBuilderOptions;
import trep.got.network.UpdatePlayerSkinBuilderPayload;

@Environment(EnvType.CLIENT)
@Mixin(class_4667.class)
public abstract class SkinOptionsScreenMixin {
    /**
     * The list the target screen fills; the toggle is added after the original method has added
     * its own entries.
     */
    @Shadow protected class_353 field_51824;

    @Unique private class_7172<Boolean> agob$baseSkinOption;

    @Inject(method = "method_60329", at = @At("TAIL"))
    private void agob$addBaseSkinOption(CallbackInfo ci) {
        // The hook applies to the shared parent class_4667, so this check keeps the toggle off
        // every other subclass.
        if (!((Object) this instanceof class_440)) return;

        class_310 client = class_310.method_1551();
        agob$baseSkinOption = new class_7172<>(
            "options.agob.base_skin",
            class_7172.method_42399(),
            (optionText, value) -> class_2561.method_43470("AGoB Base Skin: " + (value ? "NPC" : "Player")),
            class_7172.field_38278,
            CharacterSelectionClientState.getSkinBuilderProfile().npcBaseSkin(),
            value -> {
                // Starts from the profile stored at the moment of the change, not from the one
                // read when the option was built.
                PlayerSkinBuilderProfile profile = CharacterSelectionClientState.getSkinBuilderProfile().withNpcBaseSkin(value);
                if (profile.npcBaseSkin()) {
                    List<PlayerSkinBuilderOptions.LayerOption> faces = PlayerSkinBuilderOptions.faces(profile.gender());
                    List<PlayerSkinBuilderOptions.LayerOption> shirts = PlayerSkinBuilderOptions.shirts(false);
                    List<PlayerSkinBuilderOptions.LayerOption> pants = PlayerSkinBuilderOptions.pants(false);
                    // Turning the NPC base on fills each blank face, shirt or pants id with the
                    // first entry listed for that slot, with faces chosen by the profile's gender.
                    // Ids already set, and slots with no entries, are left as they were. Turning
                    // it off changes no layer ids.
                    if (!faces.isEmpty() && profile.faceId().isBlank()) {
                        profile = profile.withFaceId(faces.get(0).id());
                    }
                    if (!shirts.isEmpty() && profile.shirtId().isBlank()) {
                        profile = profile.withShirtId(shirts.get(0).id());
                    }
                    if (!pants.isEmpty() && profile.pantsId().isBlank()) {
                        profile = profile.withPantsId(pants.get(0).id());
                    }
                }
                CharacterSelectionClientState.setSkinBuilderProfile(profile);
                // With no handler from method_1562, the profile is only stored locally.
                if (client.method_1562() != null) {
                    ClientPlayNetworking.send(new UpdatePlayerSkinBuilderPayload(profile));
                }
            }
        );
        field_51824.method_20406(agob$baseSkinOption);
    }
}
