/*
 * Mutable tally for one voyage control reason. The reason is fixed when the object is built. The
 * count and the sample fields describing one voyage are package-visible and non-final, and every
 * sample starts as the text n/a.
 */
package trep.got.registry;

final class VoyageControlLogCounter {
        final String reason;
        int count;
        String sampleVoyageId = "n/a";
        String sampleSourceCastle = "n/a";
        String sampleDestinationCastle = "n/a";
        String sampleController = "n/a";
        String sampleControllerUuid = "n/a";
        String samplePassengers = "n/a";
        String sampleDetail = "n/a";

        VoyageControlLogCounter(String reason) {
            this.reason = reason;
        }
    }
