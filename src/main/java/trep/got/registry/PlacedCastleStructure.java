/*
 * Pairs a castle structure's resident plan with the result of placing that structure.
 */
package trep.got.registry;

import trep.got.castle.city.CastleStructureResidentPlan;

record PlacedCastleStructure(CastleStructureResidentPlan plan, StructurePlacementResult placement) {
    }
