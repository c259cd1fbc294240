/*
 * Snapshot of a gate breach in progress. withAccumulatedWork returns a copy that differs only in
 * the work total and leaves the original record unchanged.
 */
package trep.got.registry;

import net.minecraft.class_2338;

record GateBreachProgress(String castleId, class_2338 mechanismPos, class_2338 targetPos, class_2338 approachPos,
                          class_2338 moveThroughPos, int accumulatedWork) {
    GateBreachProgress withAccumulatedWork(int accumulatedWork) {
        return new GateBreachProgress(castleId, mechanismPos, targetPos, approachPos, moveThroughPos, accumulatedWork);
    }

}
