/*
 * Mutable tally for one fisherman-spawn result and reason pair, holding a count plus sample values
 * that each start as "n/a" until filled in.
 */
package trep.got.registry;

final class FishermanSpawnLogCounter {
    final String result;
    final String reason;
    int count;
    String sampleCastleId = "n/a";
    String sampleBanner = "n/a";
    String samplePoi = "n/a";
    String sampleSpawn = "n/a";
    String sampleDetail = "n/a";

    FishermanSpawnLogCounter(String result, String reason) {
        this.result = result;
        this.reason = reason;
    }
}
