package trep.got.vehicle.platform;

import java.util.List;

import net.minecraft.class_238;

/**
 * The local boxes of a platform: all of them for blocking, the support ones for standing on, and
 * the bounds that enclose every box.
 */
public final class PlatformHull {
    private final List<PlatformLocalBox> boxes;
    private final List<PlatformLocalBox> supportBoxes;
    private final class_238 localBounds;

    public PlatformHull(List<PlatformLocalBox> boxes) {
        // Copied so later changes to the caller's list cannot alter the hull; support boxes and
        // bounds are worked out once, here.
        this.boxes = List.copyOf(boxes);
        // Support boxes keep the order they have in boxes.
        this.supportBoxes = this.boxes.stream().filter(PlatformLocalBox::isSupport).toList();
        this.localBounds = enclose(this.boxes.stream().map(PlatformLocalBox::asBox).toList());
    }

    public List<PlatformLocalBox> boxes() {
        return this.boxes;
    }

    public List<PlatformLocalBox> supportBoxes() {
        return this.supportBoxes;
    }

    public class_238 localBounds() {
        return this.localBounds;
    }

    /**
     * The box that encloses every given box; no boxes give an empty box at the local origin.
     */
    public static class_238 enclose(List<class_238> boxes) {
        if (boxes.isEmpty()) {
            // A zero-size box at the origin, so an empty hull still has finite bounds rather than
            // infinities.
            return new class_238(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        }
        // Starting at the infinities lets the first box set all six limits. Boxes (0,0,0)-(1,1,1)
        // and (2,-1,0)-(3,0,1) give (0,-1,0)-(3,1,1).
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (class_238 box : boxes) {
            minX = Math.min(minX, box.field_1323);
            minY = Math.min(minY, box.field_1322);
            minZ = Math.min(minZ, box.field_1321);
            maxX = Math.max(maxX, box.field_1320);
            maxY = Math.max(maxY, box.field_1325);
            maxZ = Math.max(maxZ, box.field_1324);
        }
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
