/*
 * Builds a network of sea lanes between harbour nodes from a map image. Pixels are grouped into
 * 4×4 cells, marked as water when enough sampled pixels match the given colours, and each water
 * cell gets a step distance to the nearest shore. Each harbour is snapped to a nearby water cell,
 * and every pair of snapped harbours is joined by an A* search over water cells that penalises
 * running close to shore. The cell paths become simplified world-coordinate polylines. Lanes are
 * sorted by length, a Kruskal pass over a disjoint set keeps a spanning forest, and a second pass
 * adds short lanes at harbours that still have fewer than two lanes.
 */
package trep.got.voyage;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

public final class VoyageNetworkBuilder {
    /**
     * Side length of one grid cell in image pixels; both coordinate conversions and the water
     * sampling depend on it.
     */
    private static final int CELL_SIZE_PIXELS = 4;
    /**
     * Water cells whose shore distance is below this cost extra, both in pathfinding and when
     * snapping harbours to water.
     */
    private static final int MIN_SAFE_SHORE_DISTANCE = 2;
    /**
     * Lane count a harbour should reach in the second selection pass before extra lanes stop being
     * added for it.
     */
    private static final int NEAREST_NEIGHBOR_TARGET = 2;

    private final BufferedImage mapImage;
    private final Set<Integer> waterColors;
    private final List<VoyageHarbourNode> nodes;
    private final int gridWidth;
    private final int gridHeight;
    /**
     * Indexed as [z][x]; true where the cell counts as water.
     */
    private final boolean[][] waterGrid;
    /**
     * Steps to the nearest shore cell for water cells; land cells stay at Integer.MAX_VALUE.
     */
    private final int[][] shoreDistance;

    private VoyageNetworkBuilder(BufferedImage mapImage, Set<Integer> waterColors, List<VoyageHarbourNode> nodes) {
        this.mapImage = mapImage;
        this.waterColors = waterColors;
        this.nodes = nodes;
        // Clamped to at least one cell, so an image under 4 pixels wide still gives a one-column
        // grid; leftover pixels past the last full cell are not sampled.
        this.gridWidth = Math.max(1, mapImage.getWidth() / CELL_SIZE_PIXELS);
        this.gridHeight = Math.max(1, mapImage.getHeight() / CELL_SIZE_PIXELS);
        this.waterGrid = this.buildWaterGrid();
        // Must run after the water grid is built, because the shore search reads waterGrid.
        this.shoreDistance = this.buildShoreDistance();
    }

    public static VoyageNetwork build(BufferedImage mapImage, Set<Integer> waterColors, List<VoyageHarbourNode> nodes) {
        // With null input or fewer than two nodes no lane can exist, so an empty network is
        // returned without scanning the image.
        if (mapImage == null || waterColors == null || nodes == null || nodes.size() < 2) {
            return new VoyageNetwork(Map.of(), List.of());
        }
        return new VoyageNetworkBuilder(mapImage, waterColors, List.copyOf(nodes)).build();
    }

    private VoyageNetwork build() {
        Map<String, VoyageHarbourNode> nodesById = new LinkedHashMap<>();
        for (VoyageHarbourNode node : this.nodes) {
            // A later node with the same id replaces the earlier one in this map, although both
            // stay in the node list.
            nodesById.put(node.id(), node);
        }

        Map<String, GridCell> harbourCells = new HashMap<>();
        for (VoyageHarbourNode node : this.nodes) {
            // Null only when the grid has no water cell at all; such harbours are left out of
            // every lane.
            GridCell waterCell = this.findNearestWaterCell(node);
            if (waterCell != null) {
                harbourCells.put(node.id(), waterCell);
            }
        }

        // Fewer than two snapped harbours means no pair can be searched, but the network still
        // lists every node.
        if (harbourCells.size() < 2) {
            return new VoyageNetwork(nodesById, List.of());
        }

        List<LaneCandidate> candidates = new ArrayList<>();
        // right starts at left + 1, so each unordered pair is searched once: 5 nodes give 10
        // searches.
        for (int left = 0; left < this.nodes.size(); ++left) {
            for (int right = left + 1; right < this.nodes.size(); ++right) {
                VoyageHarbourNode from = this.nodes.get(left);
                VoyageHarbourNode to = this.nodes.get(right);
                GridCell fromCell = harbourCells.get(from.id());
                GridCell toCell = harbourCells.get(to.id());
                if (fromCell == null || toCell == null) {
                    continue;
                }
                Optional<LaneCandidate> candidate = this.buildLaneCandidate(from, to, fromCell, toCell);
                candidate.ifPresent(candidates::add);
            }
        }

        if (candidates.isEmpty()) {
            return new VoyageNetwork(nodesById, List.of());
        }

        // Shortest first, which both the spanning pass and the top-up pass rely on.
        candidates.sort(Comparator.comparingDouble(LaneCandidate::length));

        Map<String, Integer> degree = new HashMap<>();
        for (VoyageHarbourNode node : this.nodes) {
            degree.put(node.id(), 0);
        }

        DisjointSet components = new DisjointSet(nodesById.keySet());
        List<VoyageLane> selected = new ArrayList<>();
        Set<String> selectedKeys = new LinkedHashSet<>();

        // Kruskal pass: a lane is kept only if it joins two separate components, giving the
        // shortest spanning forest over the reachable harbours.
        for (LaneCandidate candidate : candidates) {
            if (components.connected(candidate.fromId(), candidate.toId())) {
                continue;
            }
            components.union(candidate.fromId(), candidate.toId());
            selectLane(candidate, selected, selectedKeys, degree);
        }

        for (LaneCandidate candidate : candidates) {
            // A lane is skipped only when both ends already have two lanes; for example, degrees 2
            // and 1 still add it, raising them to 3 and 2.
            if (degree.getOrDefault(candidate.fromId(), 0) >= NEAREST_NEIGHBOR_TARGET
                    && degree.getOrDefault(candidate.toId(), 0) >= NEAREST_NEIGHBOR_TARGET) {
                continue;
            }
            selectLane(candidate, selected, selectedKeys, degree);
        }

        return new VoyageNetwork(nodesById, selected);
    }

    /**
     * Adds a lane once per unordered pair and bumps the degree of both ends.
     */
    private void selectLane(
            LaneCandidate candidate,
            List<VoyageLane> selected,
            Set<String> selectedKeys,
            Map<String, Integer> degree
    ) {
        String key = laneKey(candidate.fromId(), candidate.toId());
        // Lanes kept in the first pass come round again in the second; the key check rejects them
        // so degrees are not counted twice.
        if (!selectedKeys.add(key)) {
            return;
        }
        selected.add(candidate.toLane());
        degree.merge(candidate.fromId(), 1, Integer::sum);
        degree.merge(candidate.toId(), 1, Integer::sum);
    }

    private Optional<LaneCandidate> buildLaneCandidate(
            VoyageHarbourNode from,
            VoyageHarbourNode to,
            GridCell fromCell,
            GridCell toCell
    ) {
        List<GridCell> gridPath = this.findGridPath(fromCell, toCell);
        // No water route between the two cells, so the pair gives no candidate.
        if (gridPath.isEmpty()) {
            return Optional.empty();
        }

        List<net.minecraft.class_243> worldPoints = new ArrayList<>();
        // The polyline starts and ends at the harbour block centres (+0.5), with the cell centres
        // in between; y is always 0.
        worldPoints.add(new net.minecraft.class_243(from.worldX() + 0.5D, 0.0D, from.worldZ() + 0.5D));
        for (GridCell cell : gridPath) {
            worldPoints.add(this.cellCenterToWorld(cell));
        }
        worldPoints.add(new net.minecraft.class_243(to.worldX() + 0.5D, 0.0D, to.worldZ() + 0.5D));

        List<net.minecraft.class_243> simplified = this.simplify(worldPoints);
        // Length is measured on the simplified polyline, which is what the lane stores.
        double length = this.pathLength(simplified);
        return Optional.of(new LaneCandidate(from.id(), to.id(), List.copyOf(simplified), length));
    }

    /**
     * A* over 8-connected water cells from start to target; returns the cell path including both
     * ends, or an empty list if the target cannot be reached.
     */
    private List<GridCell> findGridPath(GridCell start, GridCell target) {
        PriorityQueue<SearchNode> open = new PriorityQueue<>(Comparator.comparingDouble(SearchNode::priority));
        Map<Integer, Double> bestCost = new HashMap<>();
        Map<Integer, Integer> previous = new HashMap<>();
        int startIndex = this.toIndex(start.x(), start.z());
        int targetIndex = this.toIndex(target.x(), target.z());
        bestCost.put(startIndex, 0.0D);
        // The priority is cost plus straight-line distance; the start entry has cost 0.
        open.add(new SearchNode(startIndex, 0.0D, this.heuristic(start, target)));

        while (!open.isEmpty()) {
            SearchNode current = open.poll();
            // The target is accepted when it is polled, not when it is first queued, so a cheaper
            // later route can still replace it.
            if (current.index() == targetIndex) {
                return this.reconstructPath(previous, targetIndex);
            }
            // Stale queue entries left behind by a later cheaper update are skipped here instead
            // of being removed from the queue.
            if (current.cost() > bestCost.getOrDefault(current.index(), Double.POSITIVE_INFINITY)) {
                continue;
            }

            // Row-major index decoding; for width 100, index 250 is x 50, z 2.
            int currentX = current.index() % this.gridWidth;
            int currentZ = current.index() / this.gridWidth;
            for (int offsetZ = -1; offsetZ <= 1; ++offsetZ) {
                for (int offsetX = -1; offsetX <= 1; ++offsetX) {
                    if (offsetX == 0 && offsetZ == 0) {
                        continue;
                    }
                    int nextX = currentX + offsetX;
                    int nextZ = currentZ + offsetZ;
                    if (!this.isTraversable(nextX, nextZ)) {
                        continue;
                    }

                    // Diagonal steps cost √2, so diagonal moves are not cheaper than straight
                    // ones.
                    double stepCost = offsetX != 0 && offsetZ != 0 ? 1.41421356237D : 1.0D;
                    int shoreline = this.shoreDistance[nextZ][nextX];
                    // Four extra cost units per step short of the safe distance: a cell on the
                    // shore line adds 8, one cell out adds 4, two or more add nothing.
                    double shorelinePenalty = shoreline >= MIN_SAFE_SHORE_DISTANCE
                            ? 0.0D
                            : (MIN_SAFE_SHORE_DISTANCE - shoreline) * 4.0D;
                    int nextIndex = this.toIndex(nextX, nextZ);
                    double nextCost = current.cost() + stepCost + shorelinePenalty;
                    // Only strictly cheaper routes update a cell; an equal cost keeps the first
                    // route found.
                    if (nextCost >= bestCost.getOrDefault(nextIndex, Double.POSITIVE_INFINITY)) {
                        continue;
                    }

                    bestCost.put(nextIndex, nextCost);
                    previous.put(nextIndex, current.index());
                    // The heuristic never exceeds the remaining cost, because every step costs at
                    // least its straight length and penalties are non-negative, so the first path
                    // polled at the target has the lowest cost.
                    open.add(new SearchNode(nextIndex, nextCost, nextCost + this.heuristic(nextX, nextZ, target.x(), target.z())));
                }
            }
        }

        return List.of();
    }

    /**
     * Follows previous links back from the target; the start has no entry, so the walk stops
     * there, and the list is reversed into start-to-target order.
     */
    private List<GridCell> reconstructPath(Map<Integer, Integer> previous, int targetIndex) {
        List<GridCell> cells = new ArrayList<>();
        int cursor = targetIndex;
        cells.add(this.fromIndex(cursor));
        while (previous.containsKey(cursor)) {
            cursor = previous.get(cursor);
            cells.add(this.fromIndex(cursor));
        }
        Collections.reverse(cells);
        return cells;
    }

    /**
     * Breadth-first search over 4-neighbours from the harbour's cell, scoring water cells by
     * squared distance plus a shore penalty; returns the lowest score, or null if no water exists.
     */
    private GridCell findNearestWaterCell(VoyageHarbourNode node) {
        GridCell start = this.worldToCell(node.worldX(), node.worldZ());
        boolean[][] visited = new boolean[this.gridHeight][this.gridWidth];
        ArrayDeque<GridCell> queue = new ArrayDeque<>();
        queue.add(start);
        // The search also crosses land cells, so a harbour drawn on land can still reach water.
        visited[start.z()][start.x()] = true;

        GridCell best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        while (!queue.isEmpty()) {
            GridCell current = queue.removeFirst();
            if (this.waterGrid[current.z()][current.x()]) {
                double score = this.squaredCellDistance(start, current);
                int shoreline = this.shoreDistance[current.z()][current.x()];
                if (shoreline < MIN_SAFE_SHORE_DISTANCE) {
                    // Five units per step short of safe distance: a shore cell at distance 0
                    // scores 0 + 10, so a calmer cell 3 cells away scoring 9 wins.
                    score += (MIN_SAFE_SHORE_DISTANCE - shoreline) * 5.0D;
                }
                if (score < bestScore) {
                    bestScore = score;
                    best = current;
                }
            }

            // Cells more than 16 beyond the best score are not expanded, which ends the search
            // once nothing farther could score better.
            if (best != null && this.squaredCellDistance(start, current) > bestScore + 16.0D) {
                continue;
            }

            for (int offsetZ = -1; offsetZ <= 1; ++offsetZ) {
                for (int offsetX = -1; offsetX <= 1; ++offsetX) {
                    // Only the four edge neighbours pass this check; diagonals have |dx| + |dz| =
                    // 2.
                    if (Math.abs(offsetX) + Math.abs(offsetZ) != 1) {
                        continue;
                    }
                    int nextX = current.x() + offsetX;
                    int nextZ = current.z() + offsetZ;
                    if (nextX < 0 || nextZ < 0 || nextX >= this.gridWidth || nextZ >= this.gridHeight || visited[nextZ][nextX]) {
                        continue;
                    }
                    visited[nextZ][nextX] = true;
                    queue.addLast(new GridCell(nextX, nextZ));
                }
            }
        }

        return best;
    }

    private boolean isTraversable(int gridX, int gridZ) {
        return gridX >= 0 && gridZ >= 0 && gridX < this.gridWidth && gridZ < this.gridHeight && this.waterGrid[gridZ][gridX];
    }

    /**
     * Samples pixel offsets 0 and 2 on each axis, four samples per cell, clamped to the image
     * edge.
     */
    private boolean[][] buildWaterGrid() {
        boolean[][] grid = new boolean[this.gridHeight][this.gridWidth];
        for (int gridZ = 0; gridZ < this.gridHeight; ++gridZ) {
            for (int gridX = 0; gridX < this.gridWidth; ++gridX) {
                int waterSamples = 0;
                int totalSamples = 0;
                for (int sampleZ = 0; sampleZ < CELL_SIZE_PIXELS; sampleZ += 2) {
                    for (int sampleX = 0; sampleX < CELL_SIZE_PIXELS; sampleX += 2) {
                        int pixelX = Math.min(this.mapImage.getWidth() - 1, gridX * CELL_SIZE_PIXELS + sampleX);
                        int pixelZ = Math.min(this.mapImage.getHeight() - 1, gridZ * CELL_SIZE_PIXELS + sampleZ);
                        ++totalSamples;
                        if (this.isWaterPixel(pixelX, pixelZ)) {
                            ++waterSamples;
                        }
                    }
                }
                // At least half the samples must be water: 2 of 4 makes the cell water, 1 of 4
                // does not.
                grid[gridZ][gridX] = waterSamples > 0 && waterSamples >= Math.max(1, totalSamples / 2);
            }
        }
        return grid;
    }

    /**
     * Multi-source breadth-first search measured from every water cell that borders land or the
     * grid edge.
     */
    private int[][] buildShoreDistance() {
        int[][] distance = new int[this.gridHeight][this.gridWidth];
        for (int[] row : distance) {
            Arrays.fill(row, Integer.MAX_VALUE);
        }
        ArrayDeque<GridCell> queue = new ArrayDeque<>();
        for (int gridZ = 0; gridZ < this.gridHeight; ++gridZ) {
            for (int gridX = 0; gridX < this.gridWidth; ++gridX) {
                if (!this.waterGrid[gridZ][gridX]) {
                    continue;
                }
                // These border cells are the sources at distance 0.
                if (this.touchesLand(gridX, gridZ)) {
                    distance[gridZ][gridX] = 0;
                    queue.addLast(new GridCell(gridX, gridZ));
                }
            }
        }

        while (!queue.isEmpty()) {
            GridCell current = queue.removeFirst();
            int nextDistance = distance[current.z()][current.x()] + 1;
            for (int offsetZ = -1; offsetZ <= 1; ++offsetZ) {
                for (int offsetX = -1; offsetX <= 1; ++offsetX) {
                    if (Math.abs(offsetX) + Math.abs(offsetZ) != 1) {
                        continue;
                    }
                    int nextX = current.x() + offsetX;
                    int nextZ = current.z() + offsetZ;
                    // Distances spread only through water cells and only when they improve, so
                    // each cell keeps its smallest step count.
                    if (!this.isTraversable(nextX, nextZ) || nextDistance >= distance[nextZ][nextX]) {
                        continue;
                    }
                    distance[nextZ][nextX] = nextDistance;
                    queue.addLast(new GridCell(nextX, nextZ));
                }
            }
        }

        for (int gridZ = 0; gridZ < this.gridHeight; ++gridZ) {
            for (int gridX = 0; gridX < this.gridWidth; ++gridX) {
                if (!this.waterGrid[gridZ][gridX]) {
                    continue;
                }
                if (distance[gridZ][gridX] == Integer.MAX_VALUE) {
                    // Water cells not reached get 6, which is above the safe distance and
                    // therefore draws no penalty.
                    distance[gridZ][gridX] = 6;
                }
            }
        }
        return distance;
    }

    private boolean touchesLand(int gridX, int gridZ) {
        for (int offsetZ = -1; offsetZ <= 1; ++offsetZ) {
            for (int offsetX = -1; offsetX <= 1; ++offsetX) {
                if (Math.abs(offsetX) + Math.abs(offsetZ) != 1) {
                    continue;
                }
                int nextX = gridX + offsetX;
                int nextZ = gridZ + offsetZ;
                // Cells on the grid edge count as touching land, so map borders are treated as
                // shore.
                if (nextX < 0 || nextZ < 0 || nextX >= this.gridWidth || nextZ >= this.gridHeight || !this.waterGrid[nextZ][nextX]) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isWaterPixel(int pixelX, int pixelZ) {
        int argb = this.mapImage.getRGB(pixelX, pixelZ);
        // Fully transparent pixels are never water, whatever their colour bits.
        if (argb >>> 24 == 0) {
            return false;
        }
        // The alpha byte is masked off, so the water colours are matched as 24-bit RGB values.
        return this.waterColors.contains(argb & 0x00FFFFFF);
    }

    /**
     * World x 0 gives pixel floorDiv(48000, 32) = 1500 and cell 375; floorDiv keeps negatives
     * consistent, so world −1 gives pixel 1499. The result is clamped into the grid.
     */
    private GridCell worldToCell(int worldX, int worldZ) {
        int pixelX = Math.floorDiv(worldX + 48000, 32);
        int pixelZ = Math.floorDiv(worldZ + 48000, 32);
        int gridX = Math.max(0, Math.min(this.gridWidth - 1, pixelX / CELL_SIZE_PIXELS));
        int gridZ = Math.max(0, Math.min(this.gridHeight - 1, pixelZ / CELL_SIZE_PIXELS));
        return new GridCell(gridX, gridZ);
    }

    private net.minecraft.class_243 cellCenterToWorld(GridCell cell) {
        int pixelX = cell.x() * CELL_SIZE_PIXELS + CELL_SIZE_PIXELS / 2;
        int pixelZ = cell.z() * CELL_SIZE_PIXELS + CELL_SIZE_PIXELS / 2;
        // Maps back from the cell's middle pixel: cell 375 uses pixel 1502, giving world (1502 −
        // 1500) × 32 + 16 = 80.
        double worldX = (pixelX - 1500.0D) * 32.0D + 16.0D;
        double worldZ = (pixelZ - 1500.0D) * 32.0D + 16.0D;
        return new net.minecraft.class_243(worldX, 0.0D, worldZ);
    }

    /**
     * Sums method_1022 between each pair of consecutive points; fewer than two points give 0.
     */
    private double pathLength(List<net.minecraft.class_243> points) {
        double length = 0.0D;
        for (int index = 1; index < points.size(); ++index) {
            length += points.get(index).method_1022(points.get(index - 1));
        }
        return length;
    }

    /**
     * Drops interior points that lie in line with their neighbours, keeping the first and last
     * points; lists of two or fewer are returned as they are.
     */
    private List<net.minecraft.class_243> simplify(List<net.minecraft.class_243> points) {
        if (points.size() <= 2) {
            return points;
        }
        List<net.minecraft.class_243> simplified = new ArrayList<>();
        simplified.add(points.getFirst());
        for (int index = 1; index < points.size() - 1; ++index) {
            net.minecraft.class_243 previous = points.get(index - 1);
            net.minecraft.class_243 current = points.get(index);
            net.minecraft.class_243 next = points.get(index + 1);
            net.minecraft.class_243 first = current.method_1020(previous);
            net.minecraft.class_243 second = next.method_1020(current);
            // Cross product of the two consecutive method_1020 results over field_1352 and
            // field_1350; near zero means the direction does not change at this point.
            double cross = Math.abs(first.field_1352 * second.field_1350 - first.field_1350 * second.field_1352);
            if (cross < 0.001D) {
                continue;
            }
            simplified.add(current);
        }
        simplified.add(points.getLast());
        return simplified;
    }

    private double heuristic(GridCell start, GridCell target) {
        return this.heuristic(start.x(), start.z(), target.x(), target.z());
    }

    /**
     * Straight-line distance in cell units.
     */
    private double heuristic(int x, int z, int targetX, int targetZ) {
        double deltaX = targetX - x;
        double deltaZ = targetZ - z;
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    private double squaredCellDistance(GridCell left, GridCell right) {
        double deltaX = left.x() - right.x();
        double deltaZ = left.z() - right.z();
        return deltaX * deltaX + deltaZ * deltaZ;
    }

    /**
     * Row-major index; unique for in-grid cells, and fromIndex reverses it.
     */
    private int toIndex(int gridX, int gridZ) {
        return gridZ * this.gridWidth + gridX;
    }

    private GridCell fromIndex(int index) {
        return new GridCell(index % this.gridWidth, index / this.gridWidth);
    }

    /**
     * Order-independent key, so ("b", "a") and ("a", "b") both give "a|b".
     */
    private static String laneKey(String left, String right) {
        return left.compareTo(right) <= 0 ? left + "|" + right : right + "|" + left;
    }

    private record GridCell(int x, int z) {
    }

    /**
     * Queue entry: cell index, cost so far, and cost plus heuristic used for ordering.
     */
    private record SearchNode(int index, double cost, double priority) {
    }

    /**
     * A searched route between two harbours, with its simplified points and length; toLane copies
     * the values into a VoyageLane.
     */
    private record LaneCandidate(String fromId, String toId, List<net.minecraft.class_243> worldPoints, double length) {
        private VoyageLane toLane() {
            return new VoyageLane(this.fromId, this.toId, this.worldPoints, this.length);
        }
    }

    /**
     * Union-find over harbour ids, used to test whether two harbours are already joined.
     */
    private static final class DisjointSet {
        private final Map<String, String> parent = new HashMap<>();

        private DisjointSet(Set<String> ids) {
            for (String id : ids) {
                this.parent.put(id, id);
            }
        }

        /**
         * Recursive lookup that points each visited id straight at its root; an id not in the map
         * is treated as its own root.
         */
        private String find(String id) {
            String root = this.parent.get(id);
            if (root == null || root.equals(id)) {
                return id;
            }
            String resolved = this.find(root);
            this.parent.put(id, resolved);
            return resolved;
        }

        private boolean connected(String left, String right) {
            return this.find(left).equals(this.find(right));
        }

        private void union(String left, String right) {
            // Hangs the left root under the right root; no rank or size is tracked.
            this.parent.put(this.find(left), this.find(right));
        }
    }
}
