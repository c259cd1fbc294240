/*
 * Lists the steps of pending castle generation, declared in order from planning to finalize.
 */
package trep.got.castle;

public enum PendingCastleGenerationStage {
	PLAN,
	CORE,
	STRUCTURES,
	INFRASTRUCTURE,
	ROADS,
	FINALIZE
}
