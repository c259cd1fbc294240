/*
 * Resolves horizontal collisions between ship entities, one ship per call. resolve either counts
 * down the ship's impact cooldown or finds nearby ships and asks findContact for the deepest
 * overlap between the two hulls' world boxes. It then passes that overlap to applyCollision, which
 * exchanges impulses, adds a turn impulse from computeTurnImpulse and pushes the ships apart. Only
 * the ship with the smaller method_5628 value of a pair runs the check. After a hit both ships get
 * a cooldown, so the pair is not struck again on the next few ticks.
 */
package trep.got.vehicle.collision;

import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;

import trep.got.entity.ShipEntity;
import trep.got.vehicle.platform.PlatformLocalBox;
import trep.got.vehicle.platform.PlatformTransform;

public final class VesselCollisionResolver {
   /**
    * Margin added to boxes before overlap tests, so hulls that only touch still count as in
    * contact; it can also add up to this much to the reported overlap.
    */
   private static final double CONTACT_EPSILON = 0.08;
   /**
    * Smallest closing speed used for the impulse; slower or separating pairs are treated as
    * closing at this speed, so overlapping ships still get pushed.
    */
   private static final double MIN_RELATIVE_SPEED = 0.02;
   private static final double RESTITUTION = 0.18;
   /**
    * The friction impulse may not exceed this fraction of the normal impulse.
    */
   private static final double FRICTION = 0.24;
   /**
    * Overlap depth that the positional push leaves in place; only depth beyond it is corrected.
    */
   private static final double SEPARATION_SLOP = 0.05;
   /**
    * Caps the total positional push at 1.4 blocks, however deep the overlap is.
    */
   private static final double MAX_SEPARATION = 1.4;
   /**
    * Ticks both ships wait after a hit before either can collide again.
    */
   private static final int IMPACT_COOLDOWN_TICKS = 4;

   private VesselCollisionResolver() {
   }

   public static void resolve(ShipEntity ship) {
      // During cooldown the ship only counts down and skips detection for this tick.
      if (ship.getImpactCooldownTicks() > 0) {
         ship.setImpactCooldownTicks(ship.getImpactCooldownTicks() - 1);
      } else {
         // The query box is the broad-phase box grown by 1.5. The filter keeps live ships other
         // than this one that have a larger method_5628 value and no cooldown, so each pair is
         // handled from one side only.
         List<ShipEntity> nearby = ship.method_37908()
            .method_8390(
               ShipEntity.class,
               ship.agob$getPlatformBroadPhaseBox().method_1014(1.5),
               candidate -> candidate.method_5805() && candidate != ship && candidate.method_5628() > ship.method_5628() && candidate.getImpactCooldownTicks() <= 0
            );

         for (ShipEntity other : nearby) {
            VesselCollisionContact contact = findContact(ship, other);
            // Cooldown is set only when applyCollision reports that a response was applied.
            if (contact != null && applyCollision(ship, other, contact)) {
               ship.setImpactCooldownTicks(IMPACT_COOLDOWN_TICKS);
               other.setImpactCooldownTicks(IMPACT_COOLDOWN_TICKS);
            }
         }
      }
   }

   /**
    * Returns the contact with the deepest overlap among all pairs of hull boxes of the two ships,
    * or null when no boxes overlap.
    */
   private static VesselCollisionContact findContact(ShipEntity shipA, ShipEntity shipB) {
      class_238 aBroadPhase = shipA.agob$getPlatformBroadPhaseBox();
      class_238 bBroadPhase = shipB.agob$getPlatformBroadPhaseBox();
      // Rejects early on whole-hull boxes before transforming any single box.
      if (!aBroadPhase.method_1014(CONTACT_EPSILON).method_994(bBroadPhase.method_1014(CONTACT_EPSILON))) {
         return null;
      } else {
         PlatformTransform aTransform = shipA.agob$getPlatformTransform();
         PlatformTransform bTransform = shipB.agob$getPlatformTransform();
         List<PlatformLocalBox> aLocalBoxes = shipA.agob$getPlatformHull().boxes();
         List<PlatformLocalBox> bLocalBoxes = shipB.agob$getPlatformHull().boxes();
         // B's boxes are transformed once and reused for every box of A.
         class_238[] bWorldBoxes = new class_238[bLocalBoxes.size()];

         for (int index = 0; index < bLocalBoxes.size(); index++) {
            bWorldBoxes[index] = bTransform.localBoxToWorldAabb(bLocalBoxes.get(index));
         }

         class_243 centerDelta = shipB.method_19538().method_1020(shipA.method_19538());
         // The same normal serves every box pair: the horizontal direction from A's position to
         // B's, so the response pushes the ships apart along the line between their centres.
         class_243 contactNormal = new class_243(centerDelta.field_1352, 0.0, centerDelta.field_1350);
         VesselCollisionContact best = null;

         for (PlatformLocalBox aBox : aLocalBoxes) {
            // Only A's box is grown by the epsilon; it is first tested against B's whole
            // broad-phase box so its inner loop can be skipped.
            class_238 aWorld = aTransform.localBoxToWorldAabb(aBox).method_1014(CONTACT_EPSILON);
            if (aWorld.method_994(bBroadPhase)) {
               for (class_238 bWorld : bWorldBoxes) {
                  if (aWorld.method_994(bWorld)) {
                     VesselCollisionContact candidate = buildContact(contactNormal, aWorld, bWorld);
                     // Keeps the pair with the largest penetration; on a tie the earlier pair
                     // stays.
                     if (candidate != null && (best == null || candidate.penetration() > best.penetration())) {
                        best = candidate;
                     }
                  }
               }
            }
         }

         return best;
      }
   }

   /**
    * Builds a contact from the XZ overlap of two world boxes; returns null unless they overlap on
    * both horizontal axes.
    */
   private static VesselCollisionContact buildContact(class_243 contactNormal, class_238 aWorld, class_238 bWorld) {
      double overlapX = Math.min(aWorld.field_1320, bWorld.field_1320) - Math.max(aWorld.field_1323, bWorld.field_1323);
      double overlapZ = Math.min(aWorld.field_1324, bWorld.field_1324) - Math.max(aWorld.field_1321, bWorld.field_1321);
      if (!(overlapX <= 0.0) && !(overlapZ <= 0.0)) {
         class_243 normal = contactNormal;
         // When the ship centres coincide, the centre line has no direction, so the axis with the
         // smaller overlap is used; a zero component gives the sign +1.
         if (contactNormal.method_1027() < 1.0E-6) {
            if (overlapX <= overlapZ) {
               double sign = contactNormal.field_1352 >= 0.0 ? 1.0 : -1.0;
               normal = new class_243(sign, 0.0, 0.0);
            } else {
               double sign = contactNormal.field_1350 >= 0.0 ? 1.0 : -1.0;
               normal = new class_243(0.0, 0.0, sign);
            }
         }

         // Example: aWorld x from -0.08 to 2.08 and bWorld x from 1.5 to 3.5 give overlapX 0.58;
         // with overlapZ 1.0 the penetration is 0.58.
         double penetration = Math.min(overlapX, overlapZ);
         // The contact point is the centre of the intersection box and serves as the lever point
         // for turning.
         class_243 point = new class_243(
            (Math.max(aWorld.field_1323, bWorld.field_1323) + Math.min(aWorld.field_1320, bWorld.field_1320)) * 0.5,
            (Math.max(aWorld.field_1322, bWorld.field_1322) + Math.min(aWorld.field_1325, bWorld.field_1325)) * 0.5,
            (Math.max(aWorld.field_1321, bWorld.field_1321) + Math.min(aWorld.field_1324, bWorld.field_1324)) * 0.5
         );
         return new VesselCollisionContact(point, normal, penetration);
      } else {
         return null;
      }
   }

   /**
    * Applies an impulse response along the normal and returns whether anything was applied; a zero
    * normal, or two ships that both lack positive mass, give false.
    */
   private static boolean applyCollision(ShipEntity shipA, ShipEntity shipB, VesselCollisionContact contact) {
      class_243 normal = horizontal(contact.normal());
      if (normal.method_1027() < 1.0E-6) {
         return false;
      } else {
         normal = normal.method_1029();
         double massA = shipA.getCollisionMass();
         double massB = shipB.getCollisionMass();
         // A mass of zero or less gives inverse mass zero, so that ship takes no impulse and no
         // push.
         double invMassA = massA <= 0.0 ? 0.0 : 1.0 / massA;
         double invMassB = massB <= 0.0 ? 0.0 : 1.0 / massB;
         if (invMassA + invMassB <= 0.0) {
            return false;
         } else {
            // Velocities include each ship's collision drift, and only their horizontal parts are
            // used.
            class_243 velocityA = horizontal(shipA.method_18798().method_1019(shipA.getCollisionDriftVelocity()));
            class_243 velocityB = horizontal(shipB.method_18798().method_1019(shipB.getCollisionDriftVelocity()));
            class_243 relativeVelocity = velocityB.method_1020(velocityA);
            double relativeNormalSpeed = relativeVelocity.method_1026(normal);
            // With the normal pointing from A to B, a negative value means closing. Anything above
            // -0.02 is set to -0.02, so a response always happens.
            if (relativeNormalSpeed > -MIN_RELATIVE_SPEED) {
               relativeNormalSpeed = -MIN_RELATIVE_SPEED;
            }

            // Example: masses 2 and 2 give an inverse sum of 1.0, and a closing speed of -0.3
            // yields 1.18 * 0.3 / 1.0 = 0.354.
            double normalImpulseMagnitude = -1.18 * relativeNormalSpeed / (invMassA + invMassB);
            class_243 normalImpulse = normal.method_1021(Math.max(0.0, normalImpulseMagnitude));
            class_243 tangentialVelocity = relativeVelocity.method_1020(normal.method_1021(relativeNormalSpeed));
            class_243 frictionImpulse = class_243.field_1353;
            if (tangentialVelocity.method_1027() > 1.0E-6 && normalImpulseMagnitude > 0.0) {
               class_243 tangent = tangentialVelocity.method_1029();
               // The friction impulse is the smaller of what would stop the sliding and 0.24 times
               // the normal impulse, and it acts against the tangential relative velocity.
               double frictionMagnitude = Math.min(tangentialVelocity.method_1033() / (invMassA + invMassB), normalImpulseMagnitude * FRICTION);
               frictionImpulse = tangent.method_1021(-frictionMagnitude);
            }

            class_243 totalImpulse = normalImpulse.method_1019(frictionImpulse);
            // A receives the impulse negated and B receives it as is, each scaled by its own
            // inverse mass, so the pair is pushed apart along the normal.
            class_243 impulseA = totalImpulse.method_1021(-invMassA);
            class_243 impulseB = totalImpulse.method_1021(invMassB);
            shipA.applyCollisionImpulse(impulseA, computeTurnImpulse(shipA, contact.point(), impulseA));
            shipB.applyCollisionImpulse(impulseB, computeTurnImpulse(shipB, contact.point(), impulseB));
            // Example: penetration 0.58 with inverse masses 0.5 and 0.5 gives 0.53, moving A back
            // 0.265 and B forward 0.265; the two shares always add up to the clamped depth.
            double separationMagnitude = Math.min(MAX_SEPARATION, Math.max(0.0, contact.penetration() - SEPARATION_SLOP));
            if (separationMagnitude > 0.0) {
               class_243 separation = normal.method_1021(separationMagnitude / (invMassA + invMassB));
               shipA.displaceForCollision(separation.method_1021(-invMassA));
               shipB.displaceForCollision(separation.method_1021(invMassB));
            }

            return true;
         }
      }
   }

   /**
    * Turn impulse is the horizontal cross product of the lever (ship position to contact point)
    * and the impulse, divided by ten times the mass with a floor of 1. Example: lever (1,0,0),
    * impulse (0,0,0.2) and mass 2 give 0.2 / 20 = 0.01.
    */
   private static float computeTurnImpulse(ShipEntity ship, class_243 contactPoint, class_243 impulse) {
      class_243 lever = contactPoint.method_1020(ship.method_19538());
      double torque = lever.field_1352 * impulse.field_1350 - lever.field_1350 * impulse.field_1352;
      double yawImpulse = torque / Math.max(1.0, ship.getCollisionMass() * 10.0);
      return (float)yawImpulse;
   }

   private static class_243 horizontal(class_243 velocity) {
      return new class_243(velocity.field_1352, 0.0, velocity.field_1350);
   }
}
