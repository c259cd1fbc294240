/*
 * One possible war opening between an invading castle snapshot and a target castle snapshot,
 * carrying a weight, a distance in blocks and a relaxed flag.
 */
package trep.got.registry;

record WarOpeningCandidate(GotCastles.StrategicCastleSnapshot invadingCastle,
                                       GotCastles.StrategicCastleSnapshot targetCastle,
                                       int weight,
                                       double distanceBlocks,
                                       boolean relaxed) {
        }
