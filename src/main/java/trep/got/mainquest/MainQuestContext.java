/*
 * Captures a player's situation for main quest checks: the player, their world and block position,
 * any castle claim at that position, their reputation title and their character profile. The of
 * factory builds it from the player alone. It reads the castle world state and the two profiles
 * that the player object exposes through holder casts.
 */
package trep.got.mainquest;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleInstance;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotCastles;

public record MainQuestContext(
        class_3222 player,
        class_3218 world,
        class_2338 pos,
        @Nullable CastleInstance castleClaim,
        ReputationTitle reputationTitle,
        PlayerCharacterProfile characterProfile
) {
    public static MainQuestContext of(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 pos = player.method_24515();
        // Looks up the claim at the player's current block position. The record marks it nullable
        // because the player may stand outside every claim.
        CastleInstance castle = GotCastles.getWorldState(world).findClaimAt(pos);
        // The two casts below require the player object to implement both holder interfaces, or a
        // ClassCastException is thrown.
        return new MainQuestContext(
                player,
                world,
                pos,
                castle,
                ((PlayerReputationHolder) player).got$getReputationProfile().getTitle(),
                ((PlayerCharacterHolder) player).got$getCharacterProfile()
        );
    }

    @Nullable
    public CastleInstance castleClaim() {
        return this.castleClaim;
    }
}
