/*
 * Stores a per-pixel owner index, pointing into a castle palette, in one of two forms. compact
 * counts the runs of equal values and picks run-length storage only when it is strictly smaller
 * than dense storage. An array whose contents equal the primary values reuses the primary encoding
 * object instead of storing a copy.
 */
package trep.got.client.map;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import trep.got.network.CastleMapPayload;

@Environment(EnvType.CLIENT)
sealed interface OwnerEncoding permits DenseOwnerEncoding, RunLengthOwnerEncoding {
	/**
	 * Returns an index into the palette; a negative value means the pixel has no owner.
	 */
	short ownerAt(int pixelIndex);

	long retainedBytes();

	void paintKingdom(class_1011 overlay, int width, List<CastleMapPayload.Entry> palette, int[] colors, String selectedKingdomId, int alpha);

	static OwnerEncoding compact(short[] values, short[] primaryValues, OwnerEncoding primaryEncoding) {
		if (Arrays.equals(values, primaryValues)) {
			return primaryEncoding;
		}
		// Example: [2,2,2,5,5] has 2 runs, which costs 12 bytes against 10 dense, so dense is
		// chosen; ten equal values make 1 run costing 6 bytes against 20, so run-length is chosen.
		int runCount = values.length == 0 ? 0 : 1;
		for (int index = 1; index < values.length; index++) {
			if (values[index] != values[index - 1]) {
				runCount++;
			}
		}

		// A run costs an int end plus a short owner; dense storage costs a short per pixel.
		long runLengthBytes = runCount * 6L;
		long denseBytes = values.length * 2L;
		if (runLengthBytes >= denseBytes) {
			return new DenseOwnerEncoding(values);
		}
		int[] runEnds = new int[runCount];
		short[] runOwners = new short[runCount];
		int runIndex = 0;
		short owner = values.length == 0 ? (short) -1 : values[0];
		// The loop runs one step past the end to close the last run, and the ends it records are
		// exclusive: [2,2,2,5,5] gives ends [3,5] and owners [2,5]. An empty array produces no
		// runs.
		for (int index = 1; index <= values.length; index++) {
			if (index == values.length || values[index] != owner) {
				runEnds[runIndex] = index;
				runOwners[runIndex] = owner;
				runIndex++;
				if (index < values.length) {
					owner = values[index];
				}
			}
		}
		return new RunLengthOwnerEncoding(values.length, runEnds, runOwners);
	}
}
