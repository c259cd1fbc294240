/*
 * Recognises three vessel crafting layouts in a 3 by 3 input and returns the plank wood, log wood
 * and wool families they use, or null when the input does not fit. Each match method first reads a
 * few key cells to pick those families. It then passes a list of Expected cells to require, which
 * demands that each listed cell holds exactly its item and every other cell is empty. The galley
 * recipe consumes a ship and the longship consumes a galley. Both reject the older vessel unless
 * its stored profile has the same families, so materials carry through the chain.
 */
package trep.got.entity;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_9694;

import trep.got.entity.VesselMaterialProfile.WoodFamily;
import trep.got.entity.VesselMaterialProfile.WoolFamily;
import trep.got.registry.GotItems;

public final class VesselMaterialRecipes {
    private VesselMaterialRecipes() {
    }

    /**
     * Ship layout, as (x, y): fences at (1,0) and (1,1), wool at (2,0) and (2,1), planks at (0,2)
     * and (2,2), and a stripped log at (1,2). The plank family is read from the fence, so planks
     * of a different family than the fence fail in require at (0,2).
     */
    public static VesselMaterialProfile matchShip(class_9694 input) {
        if (input.method_59991() != 3 || input.method_59992() != 3) {
            return null;
        }

        WoodFamily plankWood = matchWoodFromFence(input.method_59985(1, 0));
        WoodFamily logWood = matchWoodFromStripped(input.method_59985(1, 2));
        WoolFamily wool = matchWool(input.method_59985(2, 0));
        // Checked before the Expected entries are built, because building them calls methods on
        // these families.
        if (plankWood == null || logWood == null || wool == null) {
            return null;
        }

        if (!require(
                input,
                new Expected(1, 0, plankWood.fenceItem(), null),
                new Expected(2, 0, wool.block().method_8389(), null),
                new Expected(1, 1, plankWood.fenceItem(), null),
                new Expected(2, 1, wool.block().method_8389(), null),
                new Expected(0, 2, plankWood.plankItem(), null),
                new Expected(1, 2, logWood.strippedLogItem(), null),
                new Expected(2, 2, plankWood.plankItem(), null)
        )) {
            return null;
        }

        return new VesselMaterialProfile(plankWood, logWood, wool);
    }

    /**
     * Galley layout: stripped logs at (1,0) and (1,1), wool down the right column, planks at the
     * bottom corners and a ship at (1,2). The ship's stored families must equal the ones read from
     * the grid, so the result keeps them.
     */
    public static VesselMaterialProfile matchGalley(class_9694 input) {
        if (input.method_59991() != 3 || input.method_59992() != 3) {
            return null;
        }

        WoodFamily logWood = matchWoodFromStripped(input.method_59985(1, 0));
        WoodFamily plankWood = matchWoodFromPlank(input.method_59985(0, 2));
        WoolFamily wool = matchWool(input.method_59985(2, 0));
        class_1799 prior = input.method_59985(1, 2);
        if (plankWood == null || logWood == null || wool == null || !prior.method_31574(GotItems.SHIP)) {
            return null;
        }

        VesselMaterialProfile priorProfile = VesselMaterialProfile.fromStack(prior);
        if (priorProfile.plankWoodFamily() != plankWood
                || priorProfile.logWoodFamily() != logWood
                || priorProfile.woolFamily() != wool) {
            return null;
        }

        if (!require(
                input,
                new Expected(1, 0, logWood.strippedLogItem(), null),
                new Expected(2, 0, wool.block().method_8389(), null),
                new Expected(1, 1, logWood.strippedLogItem(), null),
                new Expected(2, 1, wool.block().method_8389(), null),
                new Expected(0, 2, plankWood.plankItem(), null),
                new Expected(1, 2, GotItems.SHIP, priorProfile),
                new Expected(2, 2, plankWood.plankItem(), null)
        )) {
            return null;
        }

        return new VesselMaterialProfile(plankWood, logWood, wool);
    }

    public static VesselMaterialProfile matchLongship(class_9694 input) {
        if (input.method_59991() != 3 || input.method_59992() != 3) {
            return null;
        }

        WoodFamily logWood = matchWoodFromLog(input.method_59985(1, 0));
        WoolFamily wool = matchWool(input.method_59985(2, 0));
        // This layout has no plank cell, so the plank family comes from the galley's stored
        // profile and carries over unchanged. An empty (1,2) gives null here, and the match fails.
        WoodFamily plankWood = matchWoodFromStackProfile(input.method_59985(1, 2));
        class_1799 prior = input.method_59985(1, 2);
        if (plankWood == null || logWood == null || wool == null || !prior.method_31574(GotItems.GALLEY)) {
            return null;
        }

        VesselMaterialProfile priorProfile = VesselMaterialProfile.fromStack(prior);
        if (priorProfile.plankWoodFamily() != plankWood
                || priorProfile.logWoodFamily() != logWood
                || priorProfile.woolFamily() != wool) {
            return null;
        }

        if (!require(
                input,
                new Expected(1, 0, logWood.logItem(), null),
                new Expected(2, 0, wool.block().method_8389(), null),
                new Expected(1, 1, logWood.logItem(), null),
                new Expected(2, 1, wool.block().method_8389(), null),
                new Expected(0, 2, logWood.strippedLogItem(), null),
                new Expected(1, 2, GotItems.GALLEY, priorProfile),
                new Expected(2, 2, logWood.strippedLogItem(), null)
        )) {
            return null;
        }

        return new VesselMaterialProfile(plankWood, logWood, wool);
    }

    /**
     * Walks all nine cells row by row and takes the first Expected with those coordinates. A cell
     * with no Expected must be empty. Otherwise the stack must be that item and, when a profile is
     * given, must carry an equal profile. The first failing cell returns false, so a stray item at
     * (0,0), which no layout lists, rejects the whole grid.
     */
    private static boolean require(class_9694 input, Expected... expected) {
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                class_1799 stack = input.method_59985(x, y);
                Expected match = null;
                for (Expected candidate : expected) {
                    if (candidate.x == x && candidate.y == y) {
                        match = candidate;
                        break;
                    }
                }

                if (match == null) {
                    if (!stack.method_7960()) {
                        return false;
                    }
                    continue;
                }

                if (!stack.method_31574(match.item)) {
                    return false;
                }
                if (match.profile != null && !VesselMaterialProfile.fromStack(stack).equals(match.profile)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Scans families in declaration order and returns the first whose fence item the stack is, or
     * null when none matches. The helpers below for planks, stripped logs, logs and wool work the
     * same way.
     */
    private static WoodFamily matchWoodFromFence(class_1799 stack) {
        for (WoodFamily family : WoodFamily.values()) {
            if (stack.method_31574(family.fenceItem())) {
                return family;
            }
        }
        return null;
    }

    private static WoodFamily matchWoodFromPlank(class_1799 stack) {
        for (WoodFamily family : WoodFamily.values()) {
            if (stack.method_31574(family.plankItem())) {
                return family;
            }
        }
        return null;
    }

    private static WoodFamily matchWoodFromStripped(class_1799 stack) {
        for (WoodFamily family : WoodFamily.values()) {
            if (stack.method_31574(family.strippedLogItem())) {
                return family;
            }
        }
        return null;
    }

    private static WoodFamily matchWoodFromLog(class_1799 stack) {
        for (WoodFamily family : WoodFamily.values()) {
            if (stack.method_31574(family.logItem())) {
                return family;
            }
        }
        return null;
    }

    private static WoolFamily matchWool(class_1799 stack) {
        for (WoolFamily family : WoolFamily.values()) {
            if (stack.method_31574(family.block().method_8389())) {
                return family;
            }
        }
        return null;
    }

    /**
     * The empty check keeps an empty cell away from fromStack; callers treat the null as no match.
     */
    private static WoodFamily matchWoodFromStackProfile(class_1799 stack) {
        if (stack.method_7960()) {
            return null;
        }
        return VesselMaterialProfile.fromStack(stack).plankWoodFamily();
    }

    /**
     * One required cell: its coordinates, the item it must hold and, when non-null, the profile
     * its stack must equal.
     */
    private record Expected(int x, int y, class_1792 item, VesselMaterialProfile profile) {
    }
}
