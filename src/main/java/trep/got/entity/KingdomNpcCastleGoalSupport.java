/*
 * Static helpers for the kingdom NPC goals. They look up an NPC's castle from its stored castle id
 * and pick structure claims from that castle: either a house owned by the NPC's castle NPC id, or
 * a market chosen per NPC. They also turn a claim into concrete positions, such as its footprint
 * center, a standable interior spot or the door nearest the center. Position searches scan the
 * footprint, or a square around a point, and keep the candidate with the smallest squared distance
 * to the center. roadTarget and randomWalkableNear sample random columns up to 18 times and accept
 * the first one for which the NPC's method_5942().method_6348 call returns non-null.
 */
package trep.got.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3532;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.castle.CityStructureClaim;

final class KingdomNpcCastleGoalSupport {
    /**
     * The private constructor keeps this a holder of static helpers only.
     */
    private KingdomNpcCastleGoalSupport() {}

    /**
     * The value is reduced modulo 24000 and counts as night from 12500 up to but not including
     * 23500; for example, 36600 gives 12600, which is night, while 24100 gives 100, which is not.
     * The wander and conversation goals require this to be false, and the home goal requires it to
     * be true.
     */
    static boolean isNight(class_3218 world) {
        long timeOfDay = world.method_8532() % 24000L;
        return timeOfDay >= 12500L && timeOfDay < 23500L;
    }

    /**
     * Returns null when the castle id is null or blank, and otherwise whatever CastleWorldState
     * holds for that id; ownedHouse, market and roadTarget each return an empty result for a null
     * castle.
     */
    static CastleInstance castleFor(AbstractKingdomNpcEntity npc, class_3218 world) {
        String castleId = npc.got$getCastle();
        return castleId == null || castleId.isBlank() ? null : CastleWorldState.get(world).get(castleId);
    }

    /**
     * A claim matches when its ownerProfileId equals the NPC's castle NPC id and its path contains
     * house; if several match, the first in stream order wins. A blank NPC id returns empty before
     * any claim is compared.
     */
    static Optional<CityStructureClaim> ownedHouse(AbstractKingdomNpcEntity npc, CastleInstance castle) {
        if (castle == null || npc.getCastleNpcId().isBlank()) {
            return Optional.empty();
        }
        return castle.getCityStructureClaims().stream()
            .filter(claim -> npc.getCastleNpcId().equals(claim.ownerProfileId()))
            .filter(KingdomNpcCastleGoalSupport::isHouse)
            .findFirst();
    }

    /**
     * Markets are sorted by id so the list order is stable, then one is picked from the
     * method_5667 hash plus field_6012. floorMod keeps the index non-negative even when that int
     * sum wraps negative; for example, a sum of -7 with 3 markets gives index 2. Because
     * field_6012 is part of the sum, the pick can differ between calls.
     */
    static Optional<CityStructureClaim> market(CastleInstance castle, AbstractKingdomNpcEntity npc) {
        if (castle == null) {
            return Optional.empty();
        }
        List<CityStructureClaim> markets = castle.getCityStructureClaims().stream()
            .filter(KingdomNpcCastleGoalSupport::isMarket)
            .sorted(Comparator.comparing(CityStructureClaim::id))
            .toList();
        if (markets.isEmpty()) {
            return Optional.empty();
        }
        int index = Math.floorMod(npc.method_5667().hashCode() + npc.field_6012, markets.size());
        return Optional.of(markets.get(index));
    }

    /**
     * X and Z are the floored midpoints of the footprint bounds, so bounds 10 to 15 give 12.5 and
     * then 12, and -15 to -10 give -13; Y comes from the claim origin, not from the footprint.
     */
    static class_2338 structureCenter(CityStructureClaim claim) {
        class_3341 fp = claim.footprint();
        return new class_2338(
            class_3532.method_15357((fp.method_35415() + fp.method_35418()) * 0.5),
            claim.origin().method_10264(),
            class_3532.method_15357((fp.method_35417() + fp.method_35420()) * 0.5)
        );
    }

    /**
     * First tries a standable spot inside the footprint within 8 of the center on X and Z, at any
     * footprint height. Next it tries the nearest top-surface spot within 8 that lies inside the
     * footprint. Otherwise it returns the bare center, so the result is never null.
     */
    static class_2338 findInteriorTarget(class_3218 world, CityStructureClaim claim) {
        class_2338 center = structureCenter(claim);
        class_2338 interior = nearestWalkableInside(world, center, 8, claim.footprint());
        if (interior == null) {
            interior = nearestWalkableSurface(world, center, 8, claim.footprint());
        }
        return interior == null ? center : interior;
    }

    /**
     * Scans every footprint block for a class_2323 block, skipping those whose field_10946 value
     * is class_2756.field_12609, and keeps the one nearest the center; only a strictly smaller
     * distance replaces it, so ties keep the first found in y, x, z order. Returns empty when
     * nothing matches; otherwise it pairs the door with findInteriorTarget's result.
     */
    static Optional<HomeDoorTarget> findHomeDoorTarget(class_3218 world, CityStructureClaim claim) {
        class_3341 fp = claim.footprint();
        class_2338 center = structureCenter(claim);
        class_2338 bestDoor = null;
        double bestDistance = Double.MAX_VALUE;
        for (int y = fp.method_35416(); y <= fp.method_35419(); y++) {
            for (int x = fp.method_35415(); x <= fp.method_35418(); x++) {
                for (int z = fp.method_35417(); z <= fp.method_35420(); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (!(state.method_26204() instanceof class_2323)) {
                        continue;
                    }
                    if (state.method_28498(class_2323.field_10946)
                        && state.method_11654(class_2323.field_10946) == class_2756.field_12609) {
                        continue;
                    }
                    double distance = pos.method_10262(center);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestDoor = pos;
                    }
                }
            }
        }
        if (bestDoor == null) {
            return Optional.empty();
        }
        class_2338 interior = findInteriorTarget(world, claim);
        return Optional.of(new HomeDoorTarget(bestDoor.method_10062(), interior.method_10062()));
    }

    /**
     * Does nothing unless the position holds a class_2323 block.
     */
    static void openDoor(class_3218 world, AbstractKingdomNpcEntity npc, class_2338 doorPos) {
        class_2680 state = world.method_8320(doorPos);
        if (!(state.method_26204() instanceof class_2323 door)) {
            return;
        }
        // For the field_12609 value the position moves to method_10074(), and that block must also
        // be a class_2323 before anything changes.
        if (state.method_28498(class_2323.field_10946)
            && state.method_11654(class_2323.field_10946) == class_2756.field_12609) {
            doorPos = doorPos.method_10074();
            state = world.method_8320(doorPos);
            if (!(state.method_26204() instanceof class_2323)) {
                return;
            }
        }
        // method_10033 is called with true only when field_10945 exists and is currently false, so
        // calling this again on the same door changes nothing more.
        if (state.method_28498(class_2323.field_10945) && !state.method_11654(class_2323.field_10945)) {
            door.method_10033(npc, world, state, doorPos, true);
        }
    }

    /**
     * With no claims it falls back to a ring around the banner, from 8 out to a third of the area
     * radius but at least 24. Otherwise it treats the longer side of the claim centers' X/Z
     * bounding box as the road, choosing X when the extents are equal.
     */
    static Optional<class_2338> roadTarget(class_3218 world, CastleInstance castle, AbstractKingdomNpcEntity npc) {
        if (castle == null) {
            return Optional.empty();
        }
        class_2338 banner = castle.getBannerPos();
        List<class_2338> centers = new ArrayList<>();
        for (CityStructureClaim claim : castle.getCityStructureClaims()) {
            centers.add(structureCenter(claim));
        }
        if (centers.isEmpty()) {
            return randomWalkableNear(world, npc, banner, 8, Math.max(24, castle.getAreaRadiusBlocks() / 3));
        }

        int minX = centers.stream().mapToInt(class_2382::method_10263).min().orElse(banner.method_10263());
        int maxX = centers.stream().mapToInt(class_2382::method_10263).max().orElse(banner.method_10263());
        int minZ = centers.stream().mapToInt(class_2382::method_10260).min().orElse(banner.method_10260());
        int maxZ = centers.stream().mapToInt(class_2382::method_10260).max().orElse(banner.method_10260());
        boolean eastWest = maxX - minX >= maxZ - minZ;
        // The road passes through the banner coordinate along its length and through the centers'
        // average across it. For example, centers at x 0 and 40 with z 5 and 15 give spread 40 and
        // centerZ 10, so samples take offsets from -20 to 20 around the banner X and z from 8 to
        // 12.
        int spread = Math.max(12, eastWest ? maxX - minX : maxZ - minZ);
        int centerX = eastWest ? banner.method_10263() : class_3532.method_15357(centers.stream().mapToInt(class_2382::method_10263).average().orElse(banner.method_10263()));
        int centerZ = eastWest ? class_3532.method_15357(centers.stream().mapToInt(class_2382::method_10260).average().orElse(banner.method_10260())) : banner.method_10260();

        // Each of the 18 tries needs surfaceWalkable to find standing room and method_6348 to
        // return non-null; otherwise the result is empty.
        for (int i = 0; i < 18; i++) {
            int along = npc.method_59922().method_39332(-spread / 2, spread / 2);
            int side = npc.method_59922().method_39332(-2, 2);
            int x = eastWest ? centerX + along : centerX + side;
            int z = eastWest ? centerZ + side : centerZ + along;
            class_2338 ground = surfaceWalkable(world, x, z);
            if (ground != null && npc.method_5942().method_6348(ground, 0) != null) {
                return Optional.of(ground);
            }
        }
        return Optional.empty();
    }

    /**
     * Offsets are drawn from a square and rejected outside the ring by squared distance, so
     * rejected tries still count toward the 18 and the result can be empty even when ground
     * exists. For example, with radii 8 and 24, offset (3, 4) has distSq 25 < 64 and is skipped.
     */
    static Optional<class_2338> randomWalkableNear(class_3218 world, AbstractKingdomNpcEntity npc, class_2338 center, int minRadius, int maxRadius) {
        int minSq = minRadius * minRadius;
        int maxSq = maxRadius * maxRadius;
        for (int i = 0; i < 18; i++) {
            int dx = npc.method_59922().method_39332(-maxRadius, maxRadius);
            int dz = npc.method_59922().method_39332(-maxRadius, maxRadius);
            int distSq = dx * dx + dz * dz;
            if (distSq < minSq || distSq > maxSq) {
                continue;
            }
            class_2338 ground = surfaceWalkable(world, center.method_10263() + dx, center.method_10260() + dz);
            if (ground != null && npc.method_5942().method_6348(ground, 0) != null) {
                return Optional.of(ground);
            }
        }
        return Optional.empty();
    }

    /**
     * All six bounds are inclusive, so a position on the footprint edge counts as inside.
     */
    static boolean contains(class_3341 footprint, class_2338 pos) {
        return pos.method_10263() >= footprint.method_35415()
            && pos.method_10263() <= footprint.method_35418()
            && pos.method_10264() >= footprint.method_35416()
            && pos.method_10264() <= footprint.method_35419()
            && pos.method_10260() >= footprint.method_35417()
            && pos.method_10260() <= footprint.method_35420();
    }

    /**
     * Compares squared distances to avoid a square root; for example, radius 2.2 accepts squared
     * distances up to 4.84.
     */
    static boolean isAt(class_2338 pos, class_243 entityPos, double radius) {
        return entityPos.method_1025(class_243.method_24953(pos)) <= radius * radius;
    }

    /**
     * A null path is treated as empty and never matches; the match is a case-insensitive substring
     * test.
     */
    private static boolean isMarket(CityStructureClaim claim) {
        String path = claim.structurePath() == null ? "" : claim.structurePath().toLowerCase(Locale.ROOT);
        return path.contains("market");
    }

    /**
     * A path containing both market and house counts for both helpers.
     */
    private static boolean isHouse(CityStructureClaim claim) {
        String path = claim.structurePath() == null ? "" : claim.structurePath().toLowerCase(Locale.ROOT);
        return path.contains("house");
    }

    /**
     * Takes one top-surface spot per column in a 17 by 17 square for radius 8, and keeps only
     * spots that contains() places within bounds, including the Y range.
     */
    private static class_2338 nearestWalkableSurface(class_3218 world, class_2338 center, int radius, class_3341 bounds) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x++) {
            for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z++) {
                class_2338 ground = surfaceWalkable(world, x, z);
                if (ground == null || !contains(bounds, ground)) {
                    continue;
                }
                double distance = ground.method_10262(center);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = ground;
                }
            }
        }
        return best;
    }

    /**
     * The square is clamped to the bounds on X and Z, and every bounds height is tried, so unlike
     * the surface search it can return spots below a column's topmost block.
     */
    private static class_2338 nearestWalkableInside(class_3218 world, class_2338 center, int radius, class_3341 bounds) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = Math.max(bounds.method_35415(), center.method_10263() - radius); x <= Math.min(bounds.method_35418(), center.method_10263() + radius); x++) {
            for (int z = Math.max(bounds.method_35417(), center.method_10260() - radius); z <= Math.min(bounds.method_35420(), center.method_10260() + radius); z++) {
                for (int y = bounds.method_35416(); y <= bounds.method_35419(); y++) {
                    class_2338 feet = new class_2338(x, y, z);
                    if (!isWalkable(world, feet)) {
                        continue;
                    }
                    double distance = feet.method_10262(center);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = feet;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Returns null unless method_8393 accepts the coordinates shifted right by 4; the shift floors
     * negatives, so x -1 gives -1 and x 17 gives 1. It also returns null when the height from
     * method_8624 is at or below method_31607().
     */
    private static class_2338 surfaceWalkable(class_3218 world, int x, int z) {
        if (!world.method_8393(x >> 4, z >> 4)) {
            return null;
        }
        int topY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        if (topY <= world.method_31607()) {
            return null;
        }
        class_2338 feet = new class_2338(x, topY, z);
        class_2338 ground = feet.method_10074();
        if (!world.method_8320(ground).method_26212(world, ground)) {
            return null;
        }
        return world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215() ? feet : null;
    }

    /**
     * These are the same three block checks surfaceWalkable applies, here for any feet position.
     */
    private static boolean isWalkable(class_3218 world, class_2338 feet) {
        class_2338 ground = feet.method_10074();
        return world.method_8320(ground).method_26212(world, ground)
            && world.method_8320(feet).method_26215()
            && world.method_8320(feet.method_10084()).method_26215();
    }

    /**
     * Both positions pass through method_10062 in findHomeDoorTarget before being stored here.
     */
    record HomeDoorTarget(class_2338 doorPos, class_2338 interiorPos) {}
}
