/*
 * Pairs a template identifier with a castle tier value.
 */
package trep.got.registry;

import net.minecraft.class_2960;

import trep.got.castle.CastleTier;

record DynamicStoneCastleTierConfig(class_2960 templateId, CastleTier tier) {
}
