/*
 * Locates a banner inside a plan's search box through a block editor, preferring one that stands
 * on the base block over any banner. Both scans walk the same area in the same order, layer by
 * layer from the top. The first match is therefore the highest one, and within a layer the one
 * with the smallest x, then z.
 */
package trep.got.world.structure.castle;

import java.util.Optional;

import net.minecraft.class_2185;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import trep.got.world.structure.apply.StructureBlockEditor;

final class DynamicCastleCoreSearch {
	private DynamicCastleCoreSearch() {
	}

	static Optional<class_2338> findBanner(StructureBlockEditor editor, DynamicCastleCoreWorldgenPlan plan) {
		// A banner on the base block wins even if a plain banner lies higher up.
		Optional<class_2338> validBanner = findValidClaimBanner(editor, plan);
		if (validBanner.isPresent()) {
			return validBanner;
		}

		return findAnyBanner(editor, plan);
	}

	// Scans the search area from the top down, a little above and below its vertical extent.
	private static Optional<class_2338> findValidClaimBanner(StructureBlockEditor editor, DynamicCastleCoreWorldgenPlan plan) {
		class_2338 origin = plan.searchOrigin();
		// Y runs from two above the box's top down to four below its origin, e.g. origin y 64 and
		// height 20 scan y 86 down to 60, while x and z stay inside the box.
		for (int y = origin.method_10264() + plan.searchSize().method_10264() + 2; y >= origin.method_10264() - 4; y--) {
			for (int x = origin.method_10263(); x < origin.method_10263() + plan.searchSize().method_10263(); x++) {
				for (int z = origin.method_10260(); z < origin.method_10260() + plan.searchSize().method_10260(); z++) {
					class_2338 pos = new class_2338(x, y, z);
					if (isValidClaimBanner(editor, pos)) {
						return Optional.of(pos);
					}
				}
			}
		}

		return Optional.empty();
	}

	private static Optional<class_2338> findAnyBanner(StructureBlockEditor editor, DynamicCastleCoreWorldgenPlan plan) {
		class_2338 origin = plan.searchOrigin();
		for (int y = origin.method_10264() + plan.searchSize().method_10264() + 2; y >= origin.method_10264() - 4; y--) {
			for (int x = origin.method_10263(); x < origin.method_10263() + plan.searchSize().method_10263(); x++) {
				for (int z = origin.method_10260(); z < origin.method_10260() + plan.searchSize().method_10260(); z++) {
					class_2338 pos = new class_2338(x, y, z);
					// Any banner block counts here, whatever lies beneath it.
					if (editor.getBlockState(pos).method_26204() instanceof class_2185) {
						return Optional.of(pos);
					}
				}
			}
		}

		return Optional.empty();
	}

	// A banner counts as a claim banner if the block below it, or the whole 3x3 layer below it, is the base block.
	private static boolean isValidClaimBanner(StructureBlockEditor editor, class_2338 bannerPos) {
		class_2680 bannerState = editor.getBlockState(bannerPos);
		if (!(bannerState.method_26204() instanceof class_2185)) {
			return false;
		}

		// The base is checked one block below the banner.
		int baseY = bannerPos.method_10264() - 1;
		class_2338 basePos = new class_2338(bannerPos.method_10263(), baseY, bannerPos.method_10260());
		if (editor.getBlockState(basePos).method_27852(class_2246.field_10205)) {
			return true;
		}

		for (int x = bannerPos.method_10263() - 1; x <= bannerPos.method_10263() + 1; x++) {
			for (int z = bannerPos.method_10260() - 1; z <= bannerPos.method_10260() + 1; z++) {
				if (!editor.getBlockState(new class_2338(x, baseY, z)).method_27852(class_2246.field_10205)) {
					return false;
				}
			}
		}

		return true;
	}
}
