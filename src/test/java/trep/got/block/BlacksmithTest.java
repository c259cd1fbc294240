/*
 * Drives the blacksmith stations through the shared test player. One test places a furnace and a
 * table, starts a copper knife order from the table's screen and finishes it with spaced furnace
 * uses while holding the hammer, then unlocks a kingdom tab. The other measures how much health a
 * raider takes from the player through two armour pieces that differ only in quality. The second
 * test puts the player's game mode and health back in a finally block, so later tests on the same
 * player start clean.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import trep.got.blacksmith.BlacksmithKingdomUnlocks;
import trep.got.blacksmith.BlacksmithScreenHandler;
import trep.got.entity.IronBornRaidersNpcEntity;
import trep.got.item.ItemStackQualityHelper;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotEntities;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

class BlacksmithTest extends SharedPlayer {
    @Test
    void knifeIsForgedWithThreeHammerHitsAndAKingdomTabUnlocks() {
        class_2338 furnace = Play.pos(30, 0);
        class_2338 table = Play.pos(32, 0);
        Play.place(furnace, GotBlocks.BLACKSMITH_FURNACE);
        Play.place(table, GotBlocks.BLACKSMITH_TABLE);
        Play.hold(GotItems.BLACKSMITH_HAMMER, 1);
        Play.player().method_31548().method_7394(new class_1799(GotItems.COPPER_NUGGET, 4));
        // Knives are counted first, so the final check holds whatever the shared player already
        // carries.
        int knives = Play.count(GotItems.COPPER_KNIFE);

        Play.use(table);
        BlacksmithScreenHandler handler = assertInstanceOf(BlacksmithScreenHandler.class, Play.player().field_7512);
        assertTrue(handler.method_7604(Play.player(), handler.getCraftButtonId(class_2960.method_60655("agob", "blacksmith_copper_knife"))));
        // All four nuggets are taken when the order starts, before any hammer hit.
        assertEquals(0, Play.count(GotItems.COPPER_NUGGET));
        for (int hit = 0; hit < 3; hit++) {
            Play.use(furnace);
            // Each hit is followed by 21 ticks; BlockRulesTest shows that hits within the cooldown
            // are not counted.
            Play.ticks(21);
        }
        assertEquals(knives + 1, Play.count(GotItems.COPPER_KNIFE));

        // A kingdom tab opens once its blacksmith was talked to and intelligence allows it.
        class_2960 vale = class_2960.method_60655("agob", "the_vale");
        ((PlayerSkillHolder) Play.player()).got$getSkillProfile().markTalkedToBlacksmithKingdom(vale);
        // Adds as many intelligence points as nextIntelligenceRequirement reports for this player,
        // so the unlock below is allowed.
        SkillExperienceService.addPoints(Play.player(), SkillAttributeType.INTELLIGENCE, BlacksmithKingdomUnlocks.nextIntelligenceRequirement(Play.player()));
        Play.hold(GotItems.COPPER_KNIFE, 0);
        Play.use(table);
        handler = assertInstanceOf(BlacksmithScreenHandler.class, Play.player().field_7512);
        // The handler must accept the vale's unlock button, and isUnlocked then confirms that the
        // unlock was stored for the player.
        assertTrue(handler.method_7604(Play.player(), handler.getUnlockButtonId(vale)));
        assertTrue(BlacksmithKingdomUnlocks.isUnlocked(Play.player(), vale));
    }

    @Test
    void theSameBlowTakesLessThroughLegendaryArmourThanThroughTerrible() {
        // The blacksmith's quality roll, stamped as it stamps a forged piece (no armour recipe ships).
        class_1799 terrible = new class_1799(class_1802.field_8523), legendary = new class_1799(class_1802.field_8523);
        // Both stacks are the same item with only the stamped quality differing, so any gap in
        // damage comes from quality alone.
        ItemStackQualityHelper.setQuality(terrible, ItemStackQualityHelper.Quality.TERRIBLE);
        ItemStackQualityHelper.setQuality(legendary, ItemStackQualityHelper.Quality.LEGENDARY);
        KingdomsPlay.chosenPlayer();  // a player without a character only watches, and nothing strikes a spectator
        class_1934 mode = Play.player().getGameMode();
        // The mode saved just above is put back in the finally block.
        Play.player().method_7336(class_1934.field_9215);
        class_2338 spot = Play.pos(30, 40);
        Play.player().method_33574(class_243.method_24955(spot));
        wear(terrible);
        // The baseline is read after the armour goes on, so the measured loss is only the raider's
        // blow.
        float health = Play.player().method_6032();
        // An Iron Born raider beside the player strikes it by its own AI, once a second.
        IronBornRaidersNpcEntity raider = GotEntities.IRON_BORN_RAIDERS_NPC.method_5883(Play.world());
        raider.method_33574(class_243.method_24955(spot.method_10069(1, 0, 0)));
        Play.world().method_8649(raider);
        try {
            // Ticks the host until health changes, giving up after 100 ticks; at one strike a
            // second that is room for several attacks, and if none lands the loss stays zero and
            // the final assertion fails.
            for (int i = 0; i < 100 && Play.player().method_6032() == health; i++) Host.get().tick();
            float throughTerrible = health - Play.player().method_6032();
            wear(legendary);
            // Health is read again after the legendary piece replaces the terrible one, so the
            // second loss counts only the next blow.
            health = Play.player().method_6032();
            for (int i = 0; i < 100 && Play.player().method_6032() == health; i++) Host.get().tick();
            float throughLegendary = health - Play.player().method_6032();
            // On failure, the message shows both losses in order.
            assertTrue(throughLegendary > 0.0F && throughLegendary < throughTerrible, throughTerrible + " then " + throughLegendary);
        } finally {
            // Removing the raider and restoring full health and the saved mode in finally keeps
            // the shared player usable even if an assertion throws.
            raider.method_31472();
            Play.player().method_6033(Play.player().method_6063());
            Play.player().method_7336(mode);
        }
    }

    /** The player takes the piece in hand and puts it on by a right click in the air. */
    private static void wear(class_1799 piece) {
        Play.player().setStackInHand(class_1268.field_5808, piece);
        Play.useItem();
    }
}
