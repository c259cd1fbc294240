/*
 * Chooses the name and sigil texture to show for a house by trying three sources in turn: the
 * built-in character option registered under the house id, then a player-made house held in
 * PlayerHouseClientState, then the built-in option for the kingdom. Textures for player-made
 * houses are built on demand through PlayerSigilTextureManager.
 */
package trep.got.client.house;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import trep.got.character.CharacterSelectionOption;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.registry.GotCharacterOptions;

@Environment(EnvType.CLIENT)
public final class PlayerHouseRenderHelper {
    private PlayerHouseRenderHelper() {
    }

    /**
     * A blank name at one level falls through to the next, and the empty string is returned when
     * no source supplies a name.
     */
    public static String resolveDisplayName(String houseId, String kingdomId) {
        CharacterSelectionOption option = GotCharacterOptions.get(houseId);
        if (option != null && !option.houseDisplayName().isBlank()) {
            return option.houseDisplayName();
        }

        PlayerHouseStatePayload.Entry customHouse = PlayerHouseClientState.getByHouseId(houseId);
        if (customHouse != null && !customHouse.displayName().isBlank()) {
            return customHouse.displayName();
        }

        CharacterSelectionOption fallback = resolveFallbackOption(kingdomId);
        return fallback == null ? "" : fallback.houseDisplayName();
    }

    @Nullable
    public static class_2960 resolveTexture(String houseId, String kingdomId) {
        CharacterSelectionOption option = GotCharacterOptions.get(houseId);
        // Unlike the name lookup, a registered option is used here without any check on its
        // texture.
        if (option != null) {
            return option.texture();
        }

        PlayerHouseStatePayload.Entry customHouse = PlayerHouseClientState.getByHouseId(houseId);
        if (customHouse != null) {
            // The texture is built from the entry's sigil colours and cached by the texture
            // manager.
            return PlayerSigilTextureManager.getTextureId(customHouse);
        }

        CharacterSelectionOption fallback = resolveFallbackOption(kingdomId);
        // Null when the kingdom fallback cannot be found.
        return fallback == null ? null : fallback.texture();
    }

    public static boolean isCustomHouse(String houseId) {
        // True only while the client state holds an entry for this id; a null id gives false.
        return PlayerHouseClientState.getByHouseId(houseId) != null;
    }

    @Nullable
    private static CharacterSelectionOption resolveFallbackOption(String kingdomId) {
        class_2960 kingdomIdentifier = class_2960.method_12829(kingdomId);
        // A null identifier skips the kingdom lookup and yields no fallback.
        return kingdomIdentifier == null ? null : GotCharacterOptions.getByKingdomId(kingdomIdentifier);
    }
}
