/*
 * Runs a blacksmith job on the server, keeping the live BlacksmithCraftSession on the furnace
 * block entity at the workbench pair's furnace position. startSession creates the session and
 * closes screens open on the same pair. Each valid hammer hit from the owner is graded, wears the
 * hammer and is synced; the third hit completes the job, rolling quality, paying out the result
 * and rewards, then clearing the session. cancelSession instead drops the reserved stacks at the
 * table. Both ends notify players in that world before the furnace clears its session.
 */
package trep.got.blacksmith;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1264;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.BlacksmithFurnaceBlockEntity;
import trep.got.item.BlacksmithHammerRules;
import trep.got.item.ItemStackQualityHelper;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.network.BlacksmithSessionClearedPayload;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotMainQuests;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;
import trep.got.skill.source.SmithingSkillExperienceSource;

public final class BlacksmithCrafting {
    private BlacksmithCrafting() {
    }

    public static boolean isStationActive(class_3218 world, BlacksmithWorkbenchAccess.WorkbenchPair pair) {
        return getSession(world, pair) != null;
    }

    @Nullable
    public static BlacksmithCraftSession getSession(class_3218 world, BlacksmithWorkbenchAccess.WorkbenchPair pair) {
        BlacksmithFurnaceBlockEntity furnace = getFurnace(world, pair.furnaceOrigin());
        return furnace == null ? null : furnace.getSession();
    }

    @Nullable
    public static BlacksmithCraftSession getSession(class_1937 world, BlacksmithWorkbenchAccess.WorkbenchPair pair) {
        if (world instanceof class_3218 serverWorld) {
            return getSession(serverWorld, pair);
        }

        // Any world that is not a server world reads the session straight from the block entity at
        // the furnace position.
        if (!(world.method_8321(pair.furnaceOrigin()) instanceof BlacksmithFurnaceBlockEntity furnace)) {
            return null;
        }

        return furnace.getSession();
    }

    public static boolean startSession(
            class_3222 player,
            class_3218 world,
            BlacksmithWorkbenchAccess.WorkbenchPair pair,
            class_2960 recipeId,
            BlacksmithRecipe recipe,
            List<class_1799> reservedStacks
    ) {
        BlacksmithFurnaceBlockEntity furnace = getFurnace(world, pair.furnaceOrigin());
        // One furnace runs at most one job: the start is refused when there is no furnace block
        // entity or a session is already running.
        if (furnace == null || furnace.getSession() != null) {
            return false;
        }

        // The current world time becomes the start tick that anchors the needle's cycle.
        BlacksmithCraftSession session = new BlacksmithCraftSession(
                recipeId,
                player.method_5667(),
                recipe.result(),
                reservedStacks,
                recipe.speed(),
                world.method_8510()
        );
        furnace.startSession(pair.tableOrigin(), session);
        closeRelevantScreens(world, pair);
        return true;
    }

    public static boolean handleHammerHit(
            class_3222 player,
            class_3218 world,
            BlacksmithWorkbenchAccess.WorkbenchPair pair
    ) {
        BlacksmithFurnaceBlockEntity furnace = getFurnace(world, pair.furnaceOrigin());
        if (furnace == null) {
            return false;
        }

        BlacksmithCraftSession session = furnace.getSession();
        // Only the player who started the session can hammer it; any failed check returns false
        // and leaves the session untouched.
        if (session == null || !session.smithUuid().equals(player.method_5667())) {
            return false;
        }

        class_1799 hammer = player.method_6047();
        if (!BlacksmithHammerRules.isHammer(hammer)) {
            return false;
        }

        if (player.method_7357().method_7904(hammer.method_7909())) {
            return false;
        }

        // The hit is graded at the current world time. The hammer then takes 1 durability and a
        // 20-tick cooldown, which the check above enforces between hits.
        BlacksmithCraftSession.HitBand band = session.recordHit(world.method_8510());
        hammer.method_7970(1, player, class_1304.field_6173);
        player.method_7357().method_7906(hammer.method_7909(), 20);
        furnace.syncSession();

        // Pitch rises with the grade, from 0.75 for BAD to 1.25 for PERFECT_CENTER.
        float pitch = switch (band) {
            case BAD -> 0.75F;
            case OKAY -> 0.95F;
            case PERFECT -> 1.12F;
            case PERFECT_CENTER -> 1.25F;
        };
        world.method_8396(null, pair.tableOrigin(), class_3417.field_14927, class_3419.field_15245, 0.85F, pitch);

        // The third recorded hit completes the job within this same call.
        if (session.isComplete()) {
            completeSession(player, world, pair, furnace, session);
        }

        return true;
    }

    public static boolean tryHandleHammerInteraction(
            class_1657 player,
            class_1937 world,
            class_2338 pos,
            class_2680 state
    ) {
        // Acts only on the server, and only when a main-hand hammer is used on a block that
        // belongs to a workbench pair.
        if (!(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
            return false;
        }

        if (!BlacksmithHammerRules.isHammer(serverPlayer.method_6047())) {
            return false;
        }

        BlacksmithWorkbenchAccess.WorkbenchPair pair = BlacksmithWorkbenchAccess.findPair(world, pos, state);
        if (pair == null) {
            return false;
        }

        return handleHammerHit(serverPlayer, serverWorld, pair);
    }

    public static void cancelSession(class_3218 world, BlacksmithWorkbenchAccess.WorkbenchPair pair) {
        BlacksmithFurnaceBlockEntity furnace = getFurnace(world, pair.furnaceOrigin());
        if (furnace == null || furnace.getSession() == null) {
            return;
        }

        BlacksmithCraftSession session = furnace.getSession();
        // Each reserved stack is dropped over the table block, centered and one block up, so a
        // cancelled job puts its ingredients back into the world.
        for (class_1799 stack : session.reservedStacks()) {
            class_1264.method_5449(
                    world,
                    pair.tableOrigin().method_10263() + 0.5,
                    pair.tableOrigin().method_10264() + 1.0,
                    pair.tableOrigin().method_10260() + 0.5,
                    stack
            );
        }

        notifySessionCleared(world, pair.furnaceOrigin(), "cancel");
        furnace.clearSession();
        closeRelevantScreens(world, pair);
    }

    private static void completeSession(
            class_3222 player,
            class_3218 world,
            BlacksmithWorkbenchAccess.WorkbenchPair pair,
            BlacksmithFurnaceBlockEntity furnace,
            BlacksmithCraftSession session
    ) {
        // The recipe is looked up again by id. If it no longer resolves to a BlacksmithRecipe, the
        // player still gets the stored result and the quest hook still fires, but smithing
        // experience, the first-craft point and reputation are skipped.
        BlacksmithRecipe recipe = world.method_8433().method_8130(session.recipeId())
                .filter(entry -> entry.comp_1933() instanceof BlacksmithRecipe)
                .map(entry -> (BlacksmithRecipe) entry.comp_1933())
                .orElse(null);

        class_1799 result = session.result();
        // result() hands back a copy, so quality is rolled onto the stack the player receives, not
        // onto the session's stored result.
        applyRolledQuality(result, session, world.field_9229);
        player.method_31548().method_7398(result);

        if (recipe != null) {
            SmithingSkillExperienceSource.grantCraftingExperience(player, recipe);
            grantFirstCraftIntelligence(player, session.recipeId());
            ReputationExperienceService.addExperience(player, calculateCraftingReputationExperience(recipe));
        }
        GotMainQuests.onBlacksmithItemCrafted(player);

        notifySessionCleared(world, pair.furnaceOrigin(), "complete");
        furnace.clearSession();
        world.method_8396(null, pair.tableOrigin(), class_3417.field_14559, class_3419.field_15245, 0.9F, 1.05F);
    }

    private static void applyRolledQuality(class_1799 result, BlacksmithCraftSession session, class_5819 random) {
        if (!ItemStackQualityHelper.isQualityApplicable(result)) {
            return;
        }

        int score = session.qualityScore();
        ItemStackQualityHelper.Quality quality;
        // A score of 0 or 1 gives TERRIBLE or BAD evenly; 2 to 3 gives GOOD 1 time in 4, else
        // DECENT; 4 to 5 gives GOOD or DECENT evenly; 6 to 7 gives PERFECT 1 time in 4, else GOOD;
        // 8 to 9 gives LEGENDARY 1 time in 3, else PERFECT. Three PERFECT hits score 6, so three
        // times in four they give GOOD.
        if (score <= 1) {
            quality = random.method_43056() ? ItemStackQualityHelper.Quality.TERRIBLE : ItemStackQualityHelper.Quality.BAD;
        } else if (score <= 3) {
            quality = random.method_43048(4) == 0 ? ItemStackQualityHelper.Quality.GOOD : ItemStackQualityHelper.Quality.DECENT;
        } else if (score <= 5) {
            quality = random.method_43056() ? ItemStackQualityHelper.Quality.GOOD : ItemStackQualityHelper.Quality.DECENT;
        } else if (score <= 7) {
            quality = random.method_43048(4) == 0 ? ItemStackQualityHelper.Quality.PERFECT : ItemStackQualityHelper.Quality.GOOD;
        } else {
            quality = random.method_43048(3) == 0 ? ItemStackQualityHelper.Quality.LEGENDARY : ItemStackQualityHelper.Quality.PERFECT;
        }

        ItemStackQualityHelper.setQuality(result, quality);
    }

    private static void closeRelevantScreens(
            class_3218 world,
            BlacksmithWorkbenchAccess.WorkbenchPair pair
    ) {
        // Closes the screen of every player in this world whose BlacksmithScreenHandler is bound
        // to an equal pair, so no menu stays open on a station whose session just started or was
        // cancelled.
        for (class_3222 other : world.method_18456()) {
            if (!(other.field_7512 instanceof BlacksmithScreenHandler handler)) {
                continue;
            }

            if (!pair.equals(handler.getPair())) {
                continue;
            }

            other.method_7346();
        }
    }

    private static void grantFirstCraftIntelligence(class_3222 player, class_2960 recipeId) {
        PlayerSkillProfile skillProfile = ((PlayerSkillHolder) player).got$getSkillProfile();
        // The intelligence point is tried only when markBlacksmithRecipeCrafted returns true, and
        // the character selection state is resent only if addPoints reports more than zero added.
        if (!skillProfile.markBlacksmithRecipeCrafted(recipeId)) {
            return;
        }

        if (SkillExperienceService.addPoints(player, SkillAttributeType.INTELLIGENCE, 1) > 0) {
            GotCharacters.sendCharacterSelectionState(player);
        }
    }

    /**
     * Reputation is the sum of counts of the non-empty ingredient preview stacks, so previews of 3
     * of one item and 2 of another give 5.
     */
    private static int calculateCraftingReputationExperience(BlacksmithRecipe recipe) {
        return recipe.ingredients().stream()
                .map(BlacksmithRecipeIngredient::createPreviewStack)
                .filter(stack -> !stack.method_7963())
                .mapToInt(class_1799::method_7947)
                .sum();
    }

    @Nullable
    private static BlacksmithFurnaceBlockEntity getFurnace(class_1937 world, class_2338 furnaceOrigin) {
        return world.method_8321(furnaceOrigin) instanceof BlacksmithFurnaceBlockEntity furnace ? furnace : null;
    }

    private static void notifySessionCleared(class_3218 world, class_2338 furnaceOrigin, String reason) {
        // Every online player whose current world is this one receives the furnace position and
        // reason; players in other worlds get nothing.
        world.method_8503().method_3760().method_14571().stream()
                .filter(player -> player.method_37908() == world)
                .forEach(player -> ServerPlayNetworking.send(
                        player,
                        new BlacksmithSessionClearedPayload(furnaceOrigin, reason)
                ));
    }
}
