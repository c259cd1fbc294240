/*
 * Handles collisions between ShipEntity instances. For each ship whose cooldown has run out,
 * resolve tests nearby ships with a higher method_5628 value, so each pair is handled from one
 * side only, and checks whether their hull boxes touch. It then redistributes velocity in the
 * first and third components: the striking ship keeps a little of its sideways motion, and the
 * struck ship is pushed along the contact normal plus a side push. A handled pair gets a six-tick
 * cooldown on both ships.
 */
package trep.got.vehicle.platform;

import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;

import trep.got.entity.ShipEntity;

public final class ShipImpactResolver {
    private static final double IMPACT_EPSILON = 0.08;
    private static final double MIN_IMPACT_SPEED = 0.045;
    private static final double SIDE_TRANSFER = 0.35;

    private ShipImpactResolver() {
    }

    public static void resolve(ShipEntity ship) {
        // While cooling down, a ship only counts down; it neither starts impacts nor passes other
        // ships' candidate filter.
        if (ship.getImpactCooldownTicks() > 0) {
            ship.setImpactCooldownTicks(ship.getImpactCooldownTicks() - 1);
            return;
        }

        List<ShipEntity> nearby = ship.method_37908().method_8390(
                ShipEntity.class,
                ship.agob$getPlatformBroadPhaseBox().method_1014(1.5),
                candidate -> candidate.method_5805()
                        && candidate != ship
                        && candidate.method_5628() > ship.method_5628()
                        && candidate.getImpactCooldownTicks() <= 0
        );

        for (ShipEntity other : nearby) {
            if (!modelsTouch(ship, other)) {
                continue;
            }
            if (applyImpact(ship, other)) {
                // Both ships get the cooldown, which also keeps the other ship from being picked
                // again on the next tick.
                ship.setImpactCooldownTicks(6);
                other.setImpactCooldownTicks(6);
            }
        }
    }

    private static boolean modelsTouch(ShipEntity a, ShipEntity b) {
        // Cheap test on whole-ship boxes first. Then each of a's hull boxes is checked against b's
        // broad box before b's boxes are checked one by one, stopping at the first overlap.
        if (!a.agob$getPlatformBroadPhaseBox().method_1014(IMPACT_EPSILON)
                .method_994(b.agob$getPlatformBroadPhaseBox().method_1014(IMPACT_EPSILON))) {
            return false;
        }
        for (PlatformLocalBox aBox : a.agob$getPlatformHull().boxes()) {
            // Only a's boxes get the IMPACT_EPSILON margin, so the narrow test applies it once per
            // pair.
            class_238 aWorld = a.agob$getPlatformTransform().localBoxToWorldAabb(aBox).method_1014(IMPACT_EPSILON);
            if (!aWorld.method_994(b.agob$getPlatformBroadPhaseBox())) {
                continue;
            }
            for (PlatformLocalBox bBox : b.agob$getPlatformHull().boxes()) {
                class_238 bWorld = b.agob$getPlatformTransform().localBoxToWorldAabb(bBox);
                if (aWorld.method_994(bWorld)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean applyImpact(ShipEntity a, ShipEntity b) {
        class_243 between = b.method_19538().method_1020(a.method_19538());
        class_243 normal = new class_243(between.field_1352, 0.0, between.field_1350);
        // Centres closer than 0.001 give no usable direction. In that case the direction from
        // class_243.method_1030 with a's method_36454 is used instead, with its second component
        // zeroed.
        if (normal.method_1027() < 1.0E-6) {
            normal = class_243.method_1030(0.0F, a.method_36454());
            normal = new class_243(normal.field_1352, 0.0, normal.field_1350);
        }
        normal = normal.method_1029();

        class_243 aVelocity = horizontal(a.method_18798());
        class_243 bVelocity = horizontal(b.method_18798());
        double aNormal = aVelocity.method_1026(normal);
        double bNormal = bVelocity.method_1026(normal);
        // Positive when the ships approach along the normal. For example, a moving 0.3 toward b
        // and b moving 0.1 toward a give 0.4 and an impact. Both moving the same way at 0.3 and
        // 0.28 give 0.02, which is below MIN_IMPACT_SPEED, so nothing happens.
        double closingSpeed = aNormal - bNormal;
        if (closingSpeed < MIN_IMPACT_SPEED) {
            return false;
        }

        ShipEntity aggressor;
        ShipEntity receiver;
        class_243 aggressorVelocity;
        class_243 receiverVelocity;
        class_243 transferNormal;
        double aggressorNormal;
        if (closingSpeed > 0.0) {
            aggressor = a;
            receiver = b;
            aggressorVelocity = aVelocity;
            receiverVelocity = bVelocity;
            transferNormal = normal;
            aggressorNormal = aNormal;
        } else {
            aggressor = b;
            receiver = a;
            aggressorVelocity = bVelocity;
            receiverVelocity = aVelocity;
            transferNormal = normal.method_22882();
            aggressorNormal = -bNormal;
        }

        // The larger of method_1033 of the aggressor velocity and the magnitude of its normal part
        // is handed to the receiver.
        double transferredSpeed = Math.max(aggressorVelocity.method_1033(), Math.abs(aggressorNormal));
        // Each tangential part is that velocity minus its projection onto the normal.
        class_243 aggressorTangential = aggressorVelocity.method_1020(transferNormal.method_1021(aggressorVelocity.method_1026(transferNormal)));
        class_243 receiverTangential = receiverVelocity.method_1020(transferNormal.method_1021(receiverVelocity.method_1026(transferNormal)));
        // Perpendicular to transferNormal in the same plane, since (x, 0, z) and (-z, 0, x) have a
        // dot product of zero.
        class_243 sideNormal = new class_243(-transferNormal.field_1350, 0.0, transferNormal.field_1352);
        double sideOffset = aggressor.method_19538().method_1020(receiver.method_19538()).method_1026(sideNormal);
        // The sign sends the side push according to which side of the receiver the aggressor lies
        // on; nearly centred ships get no side push. For example, transferredSpeed 0.4 gives a
        // side impulse of 0.14.
        double sideSign = Math.abs(sideOffset) < 1.0E-6 ? 0.0 : Math.signum(sideOffset);
        class_243 sideImpulse = sideNormal.method_1021(sideSign * transferredSpeed * SIDE_TRANSFER);

        // The aggressor keeps 15% of its tangential velocity and loses its normal part; the second
        // component of its current velocity is kept.
        aggressor.method_18800(aggressorTangential.method_1021(0.15).field_1352, aggressor.method_18798().field_1351, aggressorTangential.method_1021(0.15).field_1350);
        // The receiver gets 60% of its tangential velocity plus transferredSpeed along the normal
        // plus the side impulse. For example, aggressor (0.4, 0, 0), receiver (0, 0, 0.2) and
        // normal (1, 0, 0) give (0.4, 0, 0.12) before the side impulse is added.
        class_243 receiverNext = receiverTangential.method_1021(0.6).method_1019(transferNormal.method_1021(transferredSpeed)).method_1019(sideImpulse);
        receiver.method_18800(receiverNext.field_1352, receiver.method_18798().field_1351, receiverNext.field_1350);
        return true;
    }

    /**
     * Zeroing the second component keeps it out of the closing speed and the transfer.
     */
    private static class_243 horizontal(class_243 velocity) {
        return new class_243(velocity.field_1352, 0.0, velocity.field_1350);
    }
}
