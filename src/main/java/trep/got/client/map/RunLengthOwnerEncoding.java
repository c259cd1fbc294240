/*
 * Holds owners as runs: sorted, exclusive end indices with one owner per run. Lookups
 * binary-search the ends, while painting walks the runs in order and fills each matching run
 * across the overlay in row-major order.
 */
package trep.got.client.map;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import trep.got.network.CastleMapPayload;

@Environment(EnvType.CLIENT)
final class RunLengthOwnerEncoding implements OwnerEncoding {
	private final int pixelCount;
	private final int[] runEnds;
	private final short[] runOwners;

	RunLengthOwnerEncoding(int pixelCount, int[] runEnds, short[] runOwners) {
		this.pixelCount = pixelCount;
		this.runEnds = runEnds;
		this.runOwners = runOwners;
	}

	@Override
	public short ownerAt(int pixelIndex) {
		if (pixelIndex < 0 || pixelIndex >= pixelCount) return -1;
		// Searching for pixelIndex + 1 finds a run whose exclusive end lies just past the pixel,
		// or else the insertion point of the first run ending after it. With ends [3,5], pixel 2
		// finds 3 at index 0, and pixel 3 searches for 4, gets -2, and maps to index 1.
		int runIndex = Arrays.binarySearch(runEnds, pixelIndex + 1);
		if (runIndex < 0) {
			runIndex = -runIndex - 1;
		}
		return runOwners[runIndex];
	}

	@Override
	public long retainedBytes() {
		return runEnds.length * 4L + runOwners.length * 2L;
	}

	@Override
	public void paintKingdom(class_1011 overlay, int width, List<CastleMapPayload.Entry> palette, int[] colors, String selectedKingdomId, int alpha) {
		int start = 0;
		for (int run = 0; run < runEnds.length; run++) {
			int end = runEnds[run];
			short owner = runOwners[run];
			// Runs with no owner are skipped, and the palette is checked once per run rather than
			// once per pixel.
			if (owner >= 0 && selectedKingdomId.equals(palette.get(owner).kingdomId())) {
				// The given alpha replaces the top byte of the palette colour.
				int color = (alpha << 24) | (colors[owner] & 0x00FFFFFF);
				for (int index = start; index < end; index++) {
					// Converts the flat pixel index to x and y using the overlay width.
					overlay.method_4305(index % width, index / width, color);
				}
			}
			start = end;
		}
	}
}
