/*
 * Reduces a castle road plan, or a whole castle worldgen plan, to a lowercase hex SHA-256 string
 * so that two plans can be compared by value. Every field goes into one digest as a UTF-8
 * "label=value" line. A chain of update overloads splits positions, vectors, boxes and bounds into
 * numeric parts, and every part ends up in the string form. The hash depends on the order in which
 * fields are fed and on each list's or map's iteration order; only subtypes and wall interior
 * chunk keys are sorted first. A null plan yields the empty string instead of a hash.
 */
package trep.got.world.structure.castle.road;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_3341;

import trep.got.castle.CastlePlacementPlan;
import trep.got.castle.CastleSubtype;
import trep.got.castle.WallGateClaim;
import trep.got.world.structure.castle.CastleWorldgenPlan;
import trep.got.world.structure.castle.CastleWorldgenStructurePlan;
import trep.got.world.structure.castle.DynamicCastleCoreWorldgenPlan;
import trep.got.world.structure.castle.DynamicCastleKeepPiecePlan;
import trep.got.world.structure.castle.DynamicCastleWallPlan;

/** Deterministic SHA-256 fingerprints for castle road networks and full castle worldgen plans. */
public final class CastleRoadNetworkFingerprint {
    /**
     * Written first into the full-plan digest, so raising it changes every full-plan fingerprint
     * even when the plan content is identical; the road-only digest leaves it out.
     */
    private static final int FULL_PLAN_FINGERPRINT_VERSION = 1;

    private CastleRoadNetworkFingerprint() {
    }

    /**
     * Feeds the version and half width, then each gate portal, each building access and each
     * chunk's cells in collection order, and returns the digest in hex. The labels here lack the
     * road_ prefix used by updateRoad, so a road plan hashed alone and one hashed inside a full
     * plan feed different bytes.
     */
    public static String compute(CastleRoadNetworkPlan plan) {
        if (plan == null) {
            return "";
        }
        try {
            // A fresh digest per call keeps calls independent; SHA-256 is required on every Java
            // platform, so the catch below is not expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            update(digest, "version", plan.version());
            update(digest, "half_width", plan.halfWidth());
            // Each portal's facing enters as the number method_10151 returns, not as a name.
            plan.gatePortals().forEach(portal -> {
                update(digest, "portal", portal.id());
                update(digest, "facing", portal.outwardFacing().method_10151());
                update(digest, "aperture_width", portal.apertureWidth());
                update(digest, "apron_length", portal.apronLength());
                update(digest, "threshold", portal.threshold());
                update(digest, "interior", portal.interiorCenter());
                update(digest, "exterior", portal.exteriorCenter());
                update(digest, "aperture", portal.aperture());
            });
            plan.buildingAccesses().forEach(access -> {
                update(digest, "access", access.id());
                update(digest, "structure", access.structurePath());
                update(digest, "obstacle", access.obstacleId());
                update(digest, "footprint", access.structureFootprint());
                update(digest, "facing", access.outwardFacing().method_10151());
                update(digest, "width", access.width());
                update(digest, "threshold", access.threshold());
                update(digest, "exterior", access.exteriorCenter());
            });
            // Each chunk key is written before its own cells, so a cell filed under another chunk
            // changes the hash even with the same coordinates.
            plan.cellsByChunk().forEach((chunkKey, cells) -> {
                update(digest, "chunk", chunkKey);
                cells.forEach(cell -> {
                    update(digest, "cell_x", cell.x());
                    update(digest, "cell_y", cell.y());
                    update(digest, "cell_z", cell.z());
                    update(digest, "cell_distance", cell.distanceFromCenter());
                    // Kind is hashed by name, so renaming a constant changes fingerprints while
                    // reordering the enum does not.
                    update(digest, "cell_kind", cell.kind().name());
                });
            });
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("JVM does not provide SHA-256", exception);
        }
    }

    /** Hashes the full worldgen plan, not only the road subset. */
    public static String compute(CastleWorldgenPlan plan) {
        if (plan == null) {
            return "";
        }
        try {
            // Feeds identity, placement, optional dynamic and core sections, wall, buildings, both
            // structure lists, gate claims, the road plan and finally the bounds, in that fixed
            // order.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            update(digest, "fingerprint_schema", FULL_PLAN_FINGERPRINT_VERSION);
            update(digest, "castle_id", plan.castleId());
            update(digest, "definition_id", plan.definitionId());
            update(digest, "display_name", plan.displayName());
            update(digest, "anchor", plan.anchor());
            update(digest, "origin", plan.origin());
            update(digest, "effective_tier", plan.effectiveTier().getId());
            // Subtype ids are sorted before hashing, so the result does not depend on the subtype
            // collection's iteration order.
            plan.subtypes().stream().map(CastleSubtype::getId).sorted()
                    .forEach(value -> update(digest, "subtype", value));
            update(digest, "structure_kingdom", plan.structureKingdomId());
            // Booleans go in as 1 or 0 through the long overload.
            update(digest, "north_south_gates", plan.northSouthGates() ? 1L : 0L);

            CastlePlacementPlan placement = plan.placementPlan();
            update(digest, "placement_castle", placement.castleId());
            update(digest, "placement_tier", placement.tier().getId());
            // String.valueOf turns a null template key into the text "null" instead of throwing.
            update(digest, "placement_template", String.valueOf(placement.templateKey()));
            update(digest, "placement_origin", placement.origin());
            update(digest, "placement_floor", placement.floorY());
            update(digest, "placement_min_surface", placement.minSurfaceY());
            update(digest, "placement_max_surface", placement.maxSurfaceY());
            update(digest, "placement_footprint_chunks", placement.footprintChunks());
            update(digest, "placement_footprint_blocks", placement.footprintBlocks());
            update(digest, "placement_blend", placement.blendRadius());

            // The dynamic footprint and core sections are written only when present; an absent
            // section adds no bytes at all.
            if (plan.dynamicFootprint() != null) {
                update(digest, "dynamic_origin", plan.dynamicFootprint().origin());
                update(digest, "dynamic_size", plan.dynamicFootprint().size());
                update(digest, "dynamic_clearance", plan.dynamicFootprint().clearanceHeight());
            }
            if (plan.corePlan() != null) {
                DynamicCastleCoreWorldgenPlan core = plan.corePlan();
                update(digest, "core_keep", core.usesCastleKeep() ? 1L : 0L);
                update(digest, "core_search_origin", core.searchOrigin());
                update(digest, "core_search_size", core.searchSize());
                update(digest, "core_template_origin", core.templateOrigin());
                update(digest, "core_template_size", core.templateSize());
                // Keep pieces are hashed in list order, id then offset for each piece.
                for (DynamicCastleKeepPiecePlan piece : core.keepPieces()) {
                    update(digest, "core_piece_id", String.valueOf(piece.structureId()));
                    update(digest, "core_piece_offset", piece.offset());
                }
                update(digest, "core_claim_template", String.valueOf(core.claimTemplateId()));
                update(digest, "core_fallback_banner", core.fallbackBannerPos());
            }

            DynamicCastleWallPlan wall = plan.wallPlan();
            update(digest, "wall_min_x", wall.outerMinX());
            update(digest, "wall_min_z", wall.outerMinZ());
            update(digest, "wall_width", wall.outerWidth());
            update(digest, "wall_depth", wall.outerDepth());
            update(digest, "wall_ns_gates", wall.northSouthGates() ? 1L : 0L);
            update(digest, "wall_road_x", wall.roadX());
            update(digest, "wall_road_z", wall.roadZ());
            // Interior chunk keys are sorted, so only their values count, not the order they are
            // stored in.
            wall.interiorChunkKeys().stream().sorted()
                    .forEach(key -> update(digest, "wall_interior_chunk", key));

            // Building chunks are hashed in list order as the long that method_8324 returns.
            for (class_1923 chunk : plan.buildingChunks()) {
                update(digest, "building_chunk", chunk.method_8324());
            }
            // One helper hashes both lists; the prefixes keep an entry in one list from producing
            // the same bytes as an equal entry in the other.
            updateStructures(digest, "structure", plan.structures());
            updateStructures(digest, "nature", plan.natureStructures());
            // Gate claims are hashed in list order, four fields each.
            for (WallGateClaim claim : plan.wallGateClaims()) {
                update(digest, "gate_footprint", claim.footprint());
                update(digest, "gate_origin", claim.origin());
                update(digest, "gate_size", claim.size());
                update(digest, "gate_poi", claim.pointOfInterest());
            }
            // A null road plan is skipped inside updateRoad and adds nothing.
            updateRoad(digest, plan.roadNetworkPlan());
            update(digest, "block_bounds", plan.blockBounds());
            update(digest, "chunk_min_x", plan.chunkFootprint().minChunkX());
            update(digest, "chunk_min_z", plan.chunkFootprint().minChunkZ());
            update(digest, "chunk_max_x", plan.chunkFootprint().maxChunkX());
            update(digest, "chunk_max_z", plan.chunkFootprint().maxChunkZ());
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("JVM does not provide SHA-256", exception);
        }
    }

    /**
     * Each entry starts with its list index, so the hash follows list order; the three resident
     * fields are added only when a resident plan exists.
     */
    private static void updateStructures(
            MessageDigest digest,
            String prefix,
            List<CastleWorldgenStructurePlan> structures
    ) {
        for (int index = 0; index < structures.size(); index++) {
            CastleWorldgenStructurePlan structure = structures.get(index);
            update(digest, prefix + "_index", index);
            update(digest, prefix + "_path", structure.structurePath());
            update(digest, prefix + "_rotation", structure.rotation().name());
            update(digest, prefix + "_origin", structure.placementOrigin());
            update(digest, prefix + "_footprint", structure.footprint());
            update(digest, prefix + "_size", structure.size());
            update(digest, prefix + "_poi", structure.pointOfInterest());
            update(digest, prefix + "_resident_spawn", structure.residentSpawnPos());
            if (structure.residentPlan() != null) {
                update(digest, prefix + "_resident_path", structure.residentPlan().structurePath());
                update(digest, prefix + "_resident_role", structure.residentPlan().residentRole().name());
                update(digest, prefix + "_resident_radius", structure.residentPlan().pointOfInterestRadius());
            }
        }
    }

    /**
     * Mirrors compute(CastleRoadNetworkPlan) field by field with road_-prefixed labels, but
     * without its own digest or hex step; a null plan contributes nothing.
     */
    private static void updateRoad(MessageDigest digest, CastleRoadNetworkPlan plan) {
        if (plan == null) {
            return;
        }
        update(digest, "road_version", plan.version());
        update(digest, "road_half_width", plan.halfWidth());
        plan.gatePortals().forEach(portal -> {
            update(digest, "road_portal", portal.id());
            update(digest, "road_portal_facing", portal.outwardFacing().method_10151());
            update(digest, "road_portal_width", portal.apertureWidth());
            update(digest, "road_portal_apron", portal.apronLength());
            update(digest, "road_portal_threshold", portal.threshold());
            update(digest, "road_portal_interior", portal.interiorCenter());
            update(digest, "road_portal_exterior", portal.exteriorCenter());
            update(digest, "road_portal_aperture", portal.aperture());
        });
        plan.buildingAccesses().forEach(access -> {
            update(digest, "road_access", access.id());
            update(digest, "road_access_structure", access.structurePath());
            update(digest, "road_access_obstacle", access.obstacleId());
            update(digest, "road_access_footprint", access.structureFootprint());
            update(digest, "road_access_facing", access.outwardFacing().method_10151());
            update(digest, "road_access_width", access.width());
            update(digest, "road_access_threshold", access.threshold());
            update(digest, "road_access_exterior", access.exteriorCenter());
        });
        plan.cellsByChunk().forEach((chunkKey, cells) -> {
            update(digest, "road_chunk", chunkKey);
            cells.forEach(cell -> {
                update(digest, "road_cell_x", cell.x());
                update(digest, "road_cell_y", cell.y());
                update(digest, "road_cell_z", cell.z());
                update(digest, "road_cell_distance", cell.distanceFromCenter());
                update(digest, "road_cell_kind", cell.kind().name());
            });
        });
    }

    /**
     * Splits bounds into four suffixed labels, so label "footprint" yields footprint_min_x through
     * footprint_max_z.
     */
    private static void update(MessageDigest digest, String label, CastleRoadBounds bounds) {
        update(digest, label + "_min_x", bounds.minX());
        update(digest, label + "_min_z", bounds.minZ());
        update(digest, label + "_max_x", bounds.maxX());
        update(digest, label + "_max_z", bounds.maxZ());
    }

    /**
     * A null position is written as Long.MIN_VALUE; otherwise the long from method_10063 is
     * written, and both reach the digest as decimal text.
     */
    private static void update(MessageDigest digest, String label, class_2338 pos) {
        update(digest, label, pos == null ? Long.MIN_VALUE : pos.method_10063());
    }

    /**
     * A null vector writes the bare label with the text "null", while a present one writes three
     * suffixed labels, so null and a zero vector hash differently.
     */
    private static void update(MessageDigest digest, String label, class_2382 value) {
        if (value == null) {
            update(digest, label, "null");
            return;
        }
        update(digest, label + "_x", value.method_10263());
        update(digest, label + "_y", value.method_10264());
        update(digest, label + "_z", value.method_10260());
    }

    /**
     * Boxes become six suffixed extents; null becomes the bare label with the text "null".
     */
    private static void update(MessageDigest digest, String label, class_3341 value) {
        if (value == null) {
            update(digest, label, "null");
            return;
        }
        update(digest, label + "_min_x", value.method_35415());
        update(digest, label + "_min_y", value.method_35416());
        update(digest, label + "_min_z", value.method_35417());
        update(digest, label + "_max_x", value.method_35418());
        update(digest, label + "_max_y", value.method_35419());
        update(digest, label + "_max_z", value.method_35420());
    }

    /**
     * Longs are hashed as decimal text, so -5 becomes the characters "-5"; int arguments widen
     * into this overload.
     */
    private static void update(MessageDigest digest, String label, long value) {
        update(digest, label, Long.toString(value));
    }

    /**
     * Each entry becomes label, '=', value and a newline in UTF-8, so label "width" with value 3
     * feeds "width=3\n"; a null value writes the same bytes as an empty string.
     */
    private static void update(MessageDigest digest, String label, String value) {
        digest.update(label.getBytes(StandardCharsets.UTF_8));
        digest.update((byte) '=');
        digest.update((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        digest.update((byte) '\n');
    }
}
