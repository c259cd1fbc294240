/*
 * Immutable description of one castle core: where to search for its banner, where its templates
 * go, and whether it is built from several keep pieces or from one claim template. It also derives
 * two boxes, the search box itself and the footprint of the templates that would be placed.
 */
package trep.got.world.structure.castle;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3499;

/**
 * When usesCastleKeep is true, keepPieces are placed and claimTemplateId is ignored; otherwise a
 * null claimTemplateId means the applier places nothing.
 */
public record DynamicCastleCoreWorldgenPlan(
		boolean usesCastleKeep,
		class_2338 searchOrigin,
		class_2382 searchSize,
		class_2338 templateOrigin,
		class_2382 templateSize,
		List<DynamicCastleKeepPiecePlan> keepPieces,
		class_2960 claimTemplateId,
		class_2338 fallbackBannerPos
) {
	public class_3341 blockBounds() {
		// The box is inclusive, so each max is origin plus size minus one; origin (0,60,0) and
		// size (16,10,16) give (0,60,0) to (15,69,15).
		return new class_3341(searchOrigin.method_10263(), searchOrigin.method_10264(), searchOrigin.method_10260(),
				searchOrigin.method_10263() + searchSize.method_10263() - 1,
				searchOrigin.method_10264() + searchSize.method_10264() - 1,
				searchOrigin.method_10260() + searchSize.method_10260() - 1);
	}

	public Optional<class_2960> singleTemplateId() {
		return Optional.ofNullable(claimTemplateId);
	}

	public class_3341 structureBounds(class_3485 templateManager) {
		// Without a template manager only the search box is known.
		if (templateManager == null) {
			return blockBounds();
		}

		if (usesCastleKeep && keepPieces != null && !keepPieces.isEmpty()) {
			class_3341 bounds = null;
			for (DynamicCastleKeepPiecePlan piece : keepPieces) {
				// Unlike the applier, which stops at a missing template, this skips incomplete or
				// unresolved pieces and merges the rest, falling back to the search box if none
				// resolve.
				if (piece == null || piece.structureId() == null || piece.offset() == null) {
					continue;
				}

				class_3499 template = templateManager.method_15094(piece.structureId()).orElse(null);
				if (template == null) {
					continue;
				}

				class_2338 origin = templateOrigin.method_10081(piece.offset());
				bounds = mergeBounds(bounds, template.method_27267(origin, class_2470.field_11467, class_2338.field_10980, class_2415.field_11302));
			}

			return bounds == null ? blockBounds() : bounds;
		}

		if (claimTemplateId != null) {
			class_3499 template = templateManager.method_15094(claimTemplateId).orElse(null);
			if (template != null) {
				return template.method_27267(templateOrigin, class_2470.field_11467, class_2338.field_10980, class_2415.field_11302);
			}
		}

		return blockBounds();
	}

	private static class_3341 mergeBounds(class_3341 first, class_3341 second) {
		// A null first box means nothing has been merged yet, so the second is taken as it is.
		if (first == null) {
			return second;
		}

		return new class_3341(
				Math.min(first.method_35415(), second.method_35415()),
				Math.min(first.method_35416(), second.method_35416()),
				Math.min(first.method_35417(), second.method_35417()),
				Math.max(first.method_35418(), second.method_35418()),
				Math.max(first.method_35419(), second.method_35419()),
				Math.max(first.method_35420(), second.method_35420()));
	}
}
