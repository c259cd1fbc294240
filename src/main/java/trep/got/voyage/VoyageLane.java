/*
 * Undirected lane between two harbour ids with its polyline and length; callers ask whether it
 * touches a harbour, which end is opposite, and get its points ordered away from a given end.
 */
package trep.got.voyage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_243;

public record VoyageLane(String fromId, String toId, List<class_243> worldPoints, double lengthBlocks) {
    public boolean connects(String harbourId) {
        return fromId.equals(harbourId) || toId.equals(harbourId);
    }

    public String other(String harbourId) {
        if (fromId.equals(harbourId)) {
            return toId;
        }
        if (toId.equals(harbourId)) {
            return fromId;
        }
        return "";
    }

    public List<class_243> pointsFrom(String harbourId) {
        if (fromId.equals(harbourId)) {
            return worldPoints;
        }
        if (!toId.equals(harbourId)) {
            return List.of();
        }
        // From the toId end, the points come back as a reversed immutable copy, leaving the stored
        // list in its original order.
        List<class_243> reversed = new ArrayList<>(worldPoints);
        Collections.reverse(reversed);
        return List.copyOf(reversed);
    }
}
