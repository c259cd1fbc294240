/*
 * Holds an immutable harbour graph and finds shortest routes over it. The constructor builds a
 * per-harbour lane index; findPath runs a Dijkstra search over it weighted by lengthBlocks,
 * rebuilds the stops and lanes from predecessor maps, stitches lane points into one forward
 * polyline, then thins it with compactPoints and resamples it with sampleKeypoints.
 */
package trep.got.voyage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;

import net.minecraft.class_243;

public final class VoyageNetwork {
    private final Map<String, VoyageHarbourNode> nodesById;
    private final List<VoyageLane> lanes;
    private final Map<String, List<VoyageLane>> lanesByHarbour;

    /**
     * Each lane is filed under both end ids, so the search can leave a harbour along a lane
     * whichever end it was declared from.
     */
    public VoyageNetwork(Map<String, VoyageHarbourNode> nodesById, List<VoyageLane> lanes) {
        this.nodesById = Map.copyOf(nodesById);
        this.lanes = List.copyOf(lanes);
        Map<String, List<VoyageLane>> adjacency = new HashMap<>();
        for (VoyageLane lane : lanes) {
            adjacency.computeIfAbsent(lane.fromId(), ignored -> new ArrayList<>()).add(lane);
            adjacency.computeIfAbsent(lane.toId(), ignored -> new ArrayList<>()).add(lane);
        }
        Map<String, List<VoyageLane>> frozen = new HashMap<>();
        for (Map.Entry<String, List<VoyageLane>> entry : adjacency.entrySet()) {
            frozen.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        this.lanesByHarbour = Map.copyOf(frozen);
    }

    public Map<String, VoyageHarbourNode> nodesById() {
        return nodesById;
    }

    public List<VoyageLane> lanes() {
        return lanes;
    }

    public Optional<VoyagePath> findPath(String fromId, String toId) {
        // Blank, null, identical or unknown ids give no path rather than an exception.
        if (fromId == null || toId == null || fromId.isBlank() || toId.isBlank() || fromId.equals(toId)) {
            return Optional.empty();
        }
        if (!nodesById.containsKey(fromId) || !nodesById.containsKey(toId)) {
            return Optional.empty();
        }

        Map<String, Double> distance = new HashMap<>();
        Map<String, VoyageLane> previousLane = new HashMap<>();
        Map<String, String> previousHarbour = new HashMap<>();
        PriorityQueue<RouteState> open = new PriorityQueue<>(Comparator.comparingDouble(RouteState::cost));

        distance.put(fromId, 0.0D);
        open.add(new RouteState(fromId, 0.0D));

        while (!open.isEmpty()) {
            RouteState state = open.poll();
            // A polled entry costlier than the recorded distance predates a later improvement of
            // that harbour, so it is skipped instead of removed from the queue.
            if (state.cost() > distance.getOrDefault(state.harbourId(), Double.POSITIVE_INFINITY)) {
                continue;
            }
            // With non-negative lane lengths, the target's distance cannot improve once it is
            // polled, so the search stops early.
            if (state.harbourId().equals(toId)) {
                break;
            }
            for (VoyageLane lane : lanesByHarbour.getOrDefault(state.harbourId(), List.of())) {
                String next = lane.other(state.harbourId());
                if (next.isBlank()) {
                    continue;
                }
                double nextCost = state.cost() + lane.lengthBlocks();
                // On ties the first predecessor found is kept.
                if (nextCost >= distance.getOrDefault(next, Double.POSITIVE_INFINITY)) {
                    continue;
                }
                distance.put(next, nextCost);
                previousLane.put(next, lane);
                previousHarbour.put(next, state.harbourId());
                open.add(new RouteState(next, nextCost));
            }
        }

        if (!distance.containsKey(toId)) {
            return Optional.empty();
        }

        // Follow predecessors back from toId, then reverse both lists: for A-B-C the stops come
        // out C,B,A and become A,B,C.
        List<String> harbourStops = new ArrayList<>();
        List<VoyageLane> lanePath = new ArrayList<>();
        String current = toId;
        harbourStops.add(current);
        while (!current.equals(fromId)) {
            VoyageLane lane = previousLane.get(current);
            String previous = previousHarbour.get(current);
            if (lane == null || previous == null) {
                return Optional.empty();
            }
            lanePath.add(lane);
            current = previous;
            harbourStops.add(current);
        }
        Collections.reverse(harbourStops);
        Collections.reverse(lanePath);

        List<class_243> worldPoints = new ArrayList<>();
        String segmentStart = fromId;
        // segmentStart is the harbour each lane is entered from, so pointsFrom faces the lane
        // forward and lane.other advances to the next stop.
        for (VoyageLane lane : lanePath) {
            List<class_243> segment = lane.pointsFrom(segmentStart);
            if (segment.isEmpty()) {
                return Optional.empty();
            }
            // Each later segment drops its leading point, so a joint where consecutive lanes meet
            // at the same point appears once.
            if (!worldPoints.isEmpty()) {
                segment = segment.subList(1, segment.size());
            }
            worldPoints.addAll(segment);
            segmentStart = lane.other(segmentStart);
        }

        List<class_243> compact = compactPoints(worldPoints);
        // The reported distance is the sum of lane lengths, not the length of the compacted
        // polyline.
        return Optional.of(new VoyagePath(
                fromId,
                toId,
                List.copyOf(harbourStops),
                List.copyOf(compact),
                List.copyOf(sampleKeypoints(compact, 100.0D)),
                distance.get(toId)
        ));
    }

    /**
     * Drops interior points whose incoming and outgoing steps are parallel in the
     * field_1352/field_1350 components, testing raw neighbours rather than the last kept point.
     * Steps (1,1) then (2,2) give |2-2| = 0, so the point goes; (1,0) then (0,1) give 1, so it
     * stays. Opposite steps also give zero.
     */
    private static List<class_243> compactPoints(List<class_243> points) {
        if (points.size() <= 2) {
            return points;
        }
        List<class_243> compact = new ArrayList<>();
        compact.add(points.getFirst());
        for (int index = 1; index < points.size() - 1; index++) {
            class_243 previous = points.get(index - 1);
            class_243 current = points.get(index);
            class_243 next = points.get(index + 1);
            class_243 a = current.method_1020(previous);
            class_243 b = next.method_1020(current);
            double cross = Math.abs(a.field_1352 * b.field_1350 - a.field_1350 * b.field_1352);
            // Only remove truly collinear points.
            if (cross < 0.001D) {
                continue;
            }
            compact.add(current);
        }
        compact.add(points.getLast());
        return compact;
    }

    /**
     * Places a point every spacingBlocks along the polyline, and remaining carries the distance
     * owed across vertices. With spacing 100 and segments of 150 then 120: a sample at 100,
     * remaining 50, a sample 50 into the second, remaining ends at 30, then the last vertex is
     * appended.
     */
    private static List<class_243> sampleKeypoints(List<class_243> points, double spacingBlocks) {
        if (points.isEmpty()) {
            return List.of();
        }
        List<class_243> sampled = new ArrayList<>();
        sampled.add(points.getFirst());
        double remaining = spacingBlocks;
        class_243 segmentStart = points.getFirst();
        for (int index = 1; index < points.size(); index++) {
            class_243 segmentEnd = points.get(index);
            class_243 delta = segmentEnd.method_1020(segmentStart);
            double segmentLength = delta.method_37267();
            // Near-zero segments are skipped before delta reaches method_1029, leaving remaining
            // unchanged.
            if (segmentLength < 0.001D) {
                segmentStart = segmentEnd;
                continue;
            }
            class_243 direction = delta.method_1029();
            double consumed = 0.0D;
            while (consumed + remaining < segmentLength) {
                consumed += remaining;
                sampled.add(segmentStart.method_1019(direction.method_1021(consumed)));
                remaining = spacingBlocks;
            }
            remaining -= segmentLength - consumed;
            segmentStart = segmentEnd;
        }
        // The end point is added unless the last sample is already within samePoint's threshold of
        // it.
        if (sampled.isEmpty() || !samePoint(sampled.getLast(), points.getLast())) {
            sampled.add(points.getLast());
        }
        return sampled;
    }

    private static boolean samePoint(class_243 left, class_243 right) {
        return left.method_1025(right) < 1.0D;
    }

    private record RouteState(String harbourId, double cost) {
    }
}
