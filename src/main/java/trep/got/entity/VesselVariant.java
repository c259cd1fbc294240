/*
 * Fixes three vessel kinds, each with a seat count, speed and acceleration multipliers, a seat
 * height offset and a maximum hull HP, and derives model and texture locations from its asset
 * name. createFallbackSeats turns the given local bounds into seat anchors. Each anchor's x is
 * placed around the midpoint of field_1323 and field_1320, and its z at a fixed fraction between
 * field_1321 and field_1324. All seats of one kind share the same height.
 */
package trep.got.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;

public enum VesselVariant {
    SHIP("ship", "ship", 4, 1.0D, 1.0D, 0.0D, 50),
    GALLEY("galley", "galley", 4, 1.5D, 2.0D, 0.0D, 100),
    LONGSHIP("longship", "longship", 7, 0.75D, 0.75D, 1.0D, 250);

    /**
     * Base seat height; adding seatYOffset gives 0.375 for ship and galley and 1.375 for the
     * longship.
     */
    private static final double DEFAULT_SEAT_Y = 0.375D;

    private final String id;
    private final String assetName;
    private final int seatCount;
    private final double speedMultiplier;
    private final double accelerationMultiplier;
    private final double seatYOffset;
    private final int maxHullHp;

    VesselVariant(
            String id,
            String assetName,
            int seatCount,
            double speedMultiplier,
            double accelerationMultiplier,
            double seatYOffset,
            int maxHullHp
    ) {
        this.id = id;
        this.assetName = assetName;
        this.seatCount = seatCount;
        this.speedMultiplier = speedMultiplier;
        this.accelerationMultiplier = accelerationMultiplier;
        this.seatYOffset = seatYOffset;
        this.maxHullHp = maxHullHp;
    }

    public String id() {
        return this.id;
    }

    public int seatCount() {
        return this.seatCount;
    }

    public double speedMultiplier() {
        return this.speedMultiplier;
    }

    public double accelerationMultiplier() {
        return this.accelerationMultiplier;
    }

    public double seatYOffset() {
        return this.seatYOffset;
    }

    public int maxHullHp() {
        return this.maxHullHp;
    }

    public String modelResourcePath() {
        return "/assets/agob/models/entity/" + this.assetName + ".bbmodel";
    }

    public class_2960 textureId() {
        return class_2960.method_60655("agob", "textures/entity/ship/" + this.assetName + ".png");
    }

    public List<ShipModelData.SeatAnchor> createFallbackSeats(class_238 localBounds) {
        List<ShipModelData.SeatAnchor> seats = new ArrayList<>();
        double centerX = (localBounds.field_1323 + localBounds.field_1320) * 0.5D;

        double seatY = DEFAULT_SEAT_Y + this.seatYOffset;

        // Longship seats go in pairs per row: the row is i / 2 capped at 3, even indices sit 0.95
        // left of centre and odd ones 0.95 right. The last seat is then moved to the centreline at
        // fraction 0.82, so with seven seats index 6 lands there instead of in row 3.
        if (this == LONGSHIP) {
            double[] zFractions = new double[]{0.10D, 0.24D, 0.38D, 0.52D};
            for (int i = 0; i < this.seatCount; i++) {
                int row = Math.min(i / 2, zFractions.length - 1);
                double z = interpolate(localBounds.field_1321, localBounds.field_1324, zFractions[row]);
                double x = centerX;
                switch (i) {
                    case 0, 2, 4, 6 -> x -= 0.95D;
                    case 1, 3, 5 -> x += 0.95D;
                }
                if (i == this.seatCount - 1) {
                    x = centerX;
                    z = interpolate(localBounds.field_1321, localBounds.field_1324, 0.82D);
                }
                seats.add(new ShipModelData.SeatAnchor("seat" + (i + 1), new class_243(x, seatY, z)));
            }
            return seats;
        }

        // Ship and galley take one z fraction per seat, with the index capped at 3. The galley
        // alternates 0.75 left and right, while the ship stays on the centreline. With z bounds 0
        // to 10, galley seat1 sits at z 2.5, left of centre.
        double[] zFractions = this == GALLEY
                ? new double[]{0.25D, 0.42D, 0.58D, 0.75D}
                : new double[]{0.28D, 0.42D, 0.60D, 0.78D};

        for (int i = 0; i < this.seatCount; i++) {
            double x = centerX;
            if (this == GALLEY) {
                x += (i % 2 == 0 ? -0.75D : 0.75D);
            }
            double z = interpolate(localBounds.field_1321, localBounds.field_1324, zFractions[Math.min(i, zFractions.length - 1)]);
            seats.add(new ShipModelData.SeatAnchor("seat" + (i + 1), new class_243(x, seatY, z)));
        }
        return seats;
    }

    /**
     * Linear blend: t of 0 gives min and t of 1 gives max, so 0.25 between 0 and 10 gives 2.5.
     */
    private static double interpolate(double min, double max, double t) {
        return min + (max - min) * t;
    }
}
