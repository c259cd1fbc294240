/*
 * Contract for plans exposing a structure id and the chunk footprint they cover.
 */
package trep.got.world.structure.plan;

public interface StructurePlan {
    String structureId();

    StructureChunkFootprint chunkFootprint();
}
