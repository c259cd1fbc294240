/*
 * Checks that a player's custom state survives both a save and load through NBT and the copy made
 * on respawn. The state covers the chosen kingdom and option, reputation title, a relation with
 * one NPC, an unlocked castle and an unlocked lockpick target. giveState sets one fixed value in
 * each of these, and assertSameState checks the same values on a different player object, so a
 * pass shows the data travelled through the copy path rather than staying in memory.
 */
package trep.got.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.castle.PlayerCastleTravelHolder;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationTitle;
import trep.got.lockpicking.PlayerLockpickingHolder;
import trep.got.registry.GotCharacters;
import trep.got.relations.PlayerNpcRelationsHolder;

class PlayerStateMixinTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    private static void giveState(class_3222 player) {
        // assignKingdom reports success as a boolean; asserting it makes a failed assignment fail
        // here instead of as a confusing mismatch later.
        assertTrue(GotCharacters.assignKingdom(player, "the_old_gods", "agob:the_north", "karstark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        ((PlayerReputationHolder) player).got$getReputationProfile().setExactTitle(ReputationTitle.SOLDIER);
        ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().setRelation("npc_old_nan", 12);
        ((PlayerCastleTravelHolder) player).got$unlockCastle("winterfell");
        ((PlayerLockpickingHolder) player).got$unlockLockpickTarget("chest_1_2_3");
    }

    private static void assertSameState(class_3222 player) {
        assertEquals("karstark", ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedOptionId());
        // The kingdom is checked through the originally selected id, the same value passed to
        // assignKingdom above.
        assertEquals("agob:the_north", ((PlayerCharacterHolder) player).got$getCharacterProfile().getOriginalSelectedKingdomId());
        assertEquals(ReputationTitle.SOLDIER, ((PlayerReputationHolder) player).got$getReputationProfile().getTitle());
        assertEquals(12, ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile().getRelation("npc_old_nan"));
        assertTrue(((PlayerCastleTravelHolder) player).got$hasUnlockedCastle("winterfell"));
        assertTrue(((PlayerLockpickingHolder) player).got$hasUnlockedLockpickTarget("chest_1_2_3"));
    }

    @Test
    void profilesAreSavedAndReadBack() {
        class_3222 jon = KingdomsPlay.other("Jon");
        giveState(jon);
        // Written into an empty compound and read into a separate player, so the only way the
        // state can reach loaded is through the saved NBT.
        class_2487 saved = jon.writeNbt(new class_2487());
        class_3222 loaded = KingdomsPlay.other("Jon Loaded");
        loaded.readNbt(saved);
        assertSameState(loaded);
    }

    @Test
    void profilesAreCarriedOverOnRespawn() {
        class_3222 theon = KingdomsPlay.other("Theon");
        giveState(theon);
        class_3222 respawned = KingdomsPlay.other("Theon Respawned");
        // respawned was never given any state, so everything assertSameState finds must have been
        // copied from theon by this call.
        respawned.method_14203(theon, false);
        assertSameState(respawned);
    }
}
