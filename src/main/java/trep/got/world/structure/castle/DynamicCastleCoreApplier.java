/*
 * Places a planned castle core into the world from structure templates and reports where its
 * banner ended up. Both entry points that place blocks go through apply, either for a full world
 * or for a worldgen region with one chunk. apply builds a block editor for the same target and
 * places either every keep piece or the single claim template. It then asks
 * DynamicCastleCoreSearch for a banner in the plan's search area and falls back to the plan's
 * fallback position. In chunk mode each template is clipped to that chunk, so the core is built up
 * chunk by chunk, and a chunk no template lands in gives an empty result.
 */
package trep.got.world.structure.castle;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

import trep.got.world.structure.apply.StructureBlockEditor;
import trep.got.world.structure.apply.WorldStructureBlockEditors;

public final class DynamicCastleCoreApplier {
	/**
	 * Passed unchanged as the last argument of every template placement in this class.
	 */
	private static final int CASTLE_GENERATION_BLOCK_FLAGS = 50;

	private DynamicCastleCoreApplier() {
	}

	public static Optional<class_2338> applyFull(class_3218 world, DynamicCastleCoreWorldgenPlan plan) {
		return apply(world, null, world.method_14183(), plan);
	}

	public static Optional<class_2338> applyChunk(class_3233 region, class_1923 chunkPos, DynamicCastleCoreWorldgenPlan plan) {
		// Templates are loaded through the region's underlying world's manager, while blocks are
		// written into the region itself.
		return apply(region, chunkPos, region.method_8410().method_14183(), plan);
	}

	/**
	 * Only searches, placing nothing, so it reports a banner already in the world, or empty if
	 * none lies in the search area.
	 */
	public static Optional<class_2338> findExistingBanner(class_3218 world, DynamicCastleCoreWorldgenPlan plan) {
		return DynamicCastleCoreSearch.findBanner(WorldStructureBlockEditors.forWorld(world), plan);
	}

	// A null clipChunk places the whole structure; otherwise placement is clipped to that chunk.
	private static Optional<class_2338> apply(class_5281 world, class_1923 clipChunk, class_3485 templateManager, DynamicCastleCoreWorldgenPlan plan) {
		// The editor reads from the same target the templates are written to; a region without a
		// clip chunk uses the chunk the region reports through method_33561.
		StructureBlockEditor editor = world instanceof class_3233 region
				? WorldStructureBlockEditors.forRegion(region, clipChunk == null ? region.method_33561() : clipChunk)
				: WorldStructureBlockEditors.forWorld((class_3218) world);
		if (plan.usesCastleKeep()) {
			boolean placedAny = false;
			for (DynamicCastleKeepPiecePlan piece : plan.keepPieces()) {
				class_3499 template = templateManager.method_15094(piece.structureId()).orElse(null);
				// One missing keep piece template ends the call with empty, even if earlier pieces
				// were already placed.
				if (template == null) {
					return Optional.empty();
				}

				// Each piece sits at its offset from the shared template origin, e.g. origin
				// (100,64,200) plus offset (16,0,0) gives (116,64,200).
				class_2338 pieceOrigin = plan.templateOrigin().method_10081(piece.offset());
				if (placeTemplate(world, clipChunk, template, class_2470.field_11467, pieceOrigin)) {
					placedAny = true;
				}
			}

			// In chunk mode a chunk that no piece touched reports nothing, while full mode
			// searches for a banner even if no placement succeeded.
			if (!placedAny && clipChunk != null) {
				return Optional.empty();
			}

			Optional<class_2338> placedBanner = DynamicCastleCoreSearch.findBanner(editor, plan);
			return placedBanner.isPresent() ? placedBanner : Optional.of(plan.fallbackBannerPos());
		}

		// Without keep pieces the plan must name one claim template, otherwise nothing is placed.
		if (plan.claimTemplateId() == null) {
			return Optional.empty();
		}
		class_3499 claimTemplate = templateManager.method_15094(plan.claimTemplateId()).orElse(null);
		if (claimTemplate == null) {
			return Optional.empty();
		}
		boolean placed = placeTemplate(world, clipChunk, claimTemplate, class_2470.field_11467, plan.templateOrigin());
		if (!placed && clipChunk != null) {
			return Optional.empty();
		}

		Optional<class_2338> placedBanner = DynamicCastleCoreSearch.findBanner(editor, plan);
		return placedBanner.isPresent() ? placedBanner : Optional.of(plan.fallbackBannerPos());
	}

	private static boolean placeTemplate(class_5281 world, class_1923 clipChunk, class_3499 template,
			class_2470 rotation, class_2338 origin) {
		// Absolute world bounds of the template at this origin and rotation, used for both the
		// chunk test and the height test.
		class_3341 absoluteBounds = template.method_27267(origin, rotation, class_2338.field_10980, class_2415.field_11302);
		if (clipChunk != null && !intersectsChunk(absoluteBounds, clipChunk)) {
			return false;
		}
		// Full placements only check the height range, and only when the target is a region; a
		// plain world always passes.
		if (clipChunk == null && !canPlaceBounds(world, absoluteBounds)) {
			return false;
		}

		class_3492 placementData = new class_3492()
				.method_15133(false)
				.method_15131(false)
				.method_27264(false)
				.method_15123(rotation)
				.method_16184(class_3793.field_16721);
		if (clipChunk != null) {
			// The clip box covers the chunk's x/z range and the world's vertical range between
			// method_31607 and method_31600, so only blocks in this chunk are written.
			placementData.method_15126(new class_3341(clipChunk.method_8326(), world.method_31607(),
					clipChunk.method_8328(), clipChunk.method_8327(), world.method_31600(), clipChunk.method_8329()));
		}

		// Seeding the random from origin.method_10063() gives every chunk-clipped call for the
		// same template the same seed, so the separate parts agree.
		return template.method_15172(world, origin, origin, placementData, class_5819.method_43049(origin.method_10063()), CASTLE_GENERATION_BLOCK_FLAGS);
	}

	private static boolean canPlaceBounds(class_5281 world, class_3341 bounds) {
		if (world instanceof class_3233 region) {
			// Rejects only bounds entirely above or below the region's range; with a range of 0 to
			// 256, bounds spanning 250 to 270 pass, but 260 to 280 fail.
			return bounds.method_35416() < region.method_31600() && bounds.method_35419() >= region.method_31607();
		}

		return true;
	}

	private static boolean intersectsChunk(class_3341 bounds, class_1923 chunkPos) {
		// Inclusive x/z overlap test that ignores height; a chunk covering x 16 to 31 and a box
		// covering x 0 to 16 overlap at x 16.
		return bounds.method_35415() <= chunkPos.method_8327() && bounds.method_35418() >= chunkPos.method_8326()
				&& bounds.method_35417() <= chunkPos.method_8329() && bounds.method_35420() >= chunkPos.method_8328();
	}
}
