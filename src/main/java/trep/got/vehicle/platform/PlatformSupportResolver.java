/*
 * Decides each tick whether an entity stands on a platform hull and records its platform-local
 * position and velocity in the entity's PlayerPlatformState. findSupport asks PlatformSpatialIndex
 * for candidates, or scans with world.method_8333 when the index returns null, and picks the
 * highest overlapping support box. With no contact, updateAirborneState keeps tracking the last
 * platform while the state's countdowns last, and clears it once that platform is gone.
 */
package trep.got.vehicle.platform;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public final class PlatformSupportResolver {
    private static final double SUPPORT_EPSILON = 0.08;
    private static final double SUPPORT_BOX_HEIGHT = 0.15;

    private PlatformSupportResolver() {
    }

    public static void update(class_1297 entity) {
        if (!(entity instanceof PlatformStateHolder holder)) {
            return;
        }
        PlayerPlatformState state = holder.agob$getPlatformState();
        SupportContact contact = findSupport(entity);
        if (contact == null) {
            updateAirborneState(entity, state);
            return;
        }

        class_243 localPos = contact.transform().worldToLocal(entity.method_19538());
        class_243 localVelocity = worldVelocityToLocal(entity.method_18798(), contact.transform(), contact.platform().agob$getPreviousPlatformTransform());
        // Passing grounded true refills the airborne grace countdown inside set.
        state.set(contact.entity().method_5628(), localPos, localVelocity, true, contact.transform().collisionYaw(), entity.method_19538());
    }

    private static void updateAirborneState(class_1297 entity, PlayerPlatformState state) {
        if (!state.isAttached()) {
            state.decay();
            return;
        }

        // The tie is stored as an entity id, so the platform is looked up again each tick and may
        // no longer be in the world.
        class_1297 platformEntity = entity.method_37908().method_8469(state.platformEntityId());
        if (platformEntity instanceof PlatformEntity platform && platformEntity.method_5805()) {
            PlatformTransform transform = platform.agob$getPlatformTransform();
            class_243 localPos = transform.worldToLocal(entity.method_19538());
            class_243 localVelocity = worldVelocityToLocal(entity.method_18798(), transform, platform.agob$getPreviousPlatformTransform());
            // setAirborne already counts both countdowns down; when method_24828 is also true,
            // decay counts them down a second time in the same tick.
            state.setAirborne(localPos, localVelocity, entity.method_19538());
            if (entity.method_24828()) {
                state.decay();
            }
            return;
        }

        // The stored platform is gone or its method_5805 is false, so the tie is dropped at once.
        state.clear();
    }

    @Nullable
    public static SupportContact findSupport(class_1297 entity) {
        class_1937 world = entity.method_37908();
        class_238 entityBox = entity.method_5829();
        // Thin box around the entity's feet used to detect supporting hull surfaces.
        class_238 feetBox = new class_238(
                entityBox.field_1323,
                entityBox.field_1322 - SUPPORT_EPSILON,
                entityBox.field_1321,
                entityBox.field_1320,
                entityBox.field_1322 + SUPPORT_BOX_HEIGHT,
                entityBox.field_1324
        );
        // Candidates are searched in feetBox widened by method_1014(1.0); a null result means the
        // index can't answer, not that nothing is there.
        List<? extends class_1297> nearby = PlatformSpatialIndex.findCandidates(entity, feetBox.method_1014(1.0));
        if (nearby == null) {
            nearby = world.method_8333(entity, feetBox.method_1014(1.0), candidate -> candidate instanceof PlatformEntity candidatePlatform
                    && candidate.method_5805()
                    && candidatePlatform.agob$getPlatformBroadPhaseBox().method_994(feetBox));
        }
        SupportContact best = null;
        double bestY = Double.NEGATIVE_INFINITY;
        for (class_1297 other : nearby) {
            // The cast relies on every candidate being a PlatformEntity, which the fallback
            // predicate enforces on the scan path.
            PlatformEntity platform = (PlatformEntity) other;
            // Index candidates were only matched against the wider query box, so each one is
            // checked again against feetBox.
            if (!other.method_5805() || !platform.agob$getPlatformBroadPhaseBox().method_994(feetBox)) {
                continue;
            }
            PlatformTransform transform = platform.agob$getPlatformTransform();
            for (PlatformLocalBox localBox : platform.agob$getPlatformHull().supportBoxes()) {
                class_238 worldBox = transform.localBoxToWorldAabb(localBox);
                if (!worldBox.method_994(feetBox)) {
                    continue;
                }
                // Keeps the support box with the highest field_1325; tops at 64.5 and 65.0 give
                // 65.0. The strict comparison means that among equal tops the first one found is
                // kept.
                if (worldBox.field_1325 > bestY) {
                    bestY = worldBox.field_1325;
                    best = new SupportContact(other, platform, transform, worldBox.field_1325);
                }
            }
        }
        return best;
    }

    private static class_243 worldVelocityToLocal(class_243 worldVelocity, PlatformTransform current, PlatformTransform previous) {
        // With no previous transform the platform's motion is unknown, so the world velocity is
        // returned unchanged.
        if (previous == null) {
            return worldVelocity;
        }
        // Subtracting the change in origin between the two transforms removes the platform's own
        // motion. For example, entity velocity (0.3, 0, 0) on a platform whose origin moved by
        // (0.2, 0, 0) leaves (0.1, 0, 0). That result is then rotated by the same collisionYaw -
        // 180 angle that worldToLocal uses.
        class_243 platformVelocity = current.origin().method_1020(previous.origin());
        class_243 relative = worldVelocity.method_1020(platformVelocity);
        float radians = (float) Math.toRadians(current.collisionYaw() - 180.0);
        return relative.method_1024(radians);
    }

    public record SupportContact(class_1297 entity, PlatformEntity platform, PlatformTransform transform, double supportY) {
    }
}
