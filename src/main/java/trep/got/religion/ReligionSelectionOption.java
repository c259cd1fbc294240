/*
 * Immutable record bundling an id, a Religion, display text and a texture for one choice.
 */
package trep.got.religion;

import net.minecraft.class_2960;

import trep.got.kingdom.Religion;

public record ReligionSelectionOption(String id, Religion religion, String displayName, String description,
		class_2960 texture) {
}
