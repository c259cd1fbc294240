/*
 * Moves a short-lived fire projectile step by step. Each step tests for a hit first. With no hit,
 * it moves the position by the current velocity, slows the velocity by DRAG and realigns the
 * facing. The projectile removes itself on any hit or after MAX_AGE steps. Entity hits skip the
 * owner and anything method_5794 links to it, and damage is dealt only in a class_3218 world.
 */
package trep.got.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import trep.got.registry.GotEntities;
import trep.got.registry.GotParticles;

public final class DragonFireEntity extends class_1676 {
    /**
     * Compared with field_6012 after the move, so the projectile lasts until that counter reaches
     * 18.
     */
    private static final int MAX_AGE = 18;
    /**
     * Scales the velocity once per step, so after 18 steps the speed is about 0.985^18 ≈ 0.76 of
     * the launch speed.
     */
    private static final float DRAG = 0.985F;
    /**
     * Passed to method_5643, together with a source built from this projectile and its owner, when
     * an entity is hit.
     */
    private static final float DAMAGE = 6.0F;

    public DragonFireEntity(final class_1299<? extends DragonFireEntity> entityType, final class_1937 world) {
        super(entityType, world);
        this.field_5960 = true;
    }

    /**
     * Launch constructor. It sets the owner and velocity, then aligns the rotation at once so the
     * projectile faces along its path before its first step.
     */
    public DragonFireEntity(final class_1937 world, final class_1297 owner, final class_243 velocity) {
        this(GotEntities.DRAGON_FIRE, world);
        this.method_7432(owner);
        this.method_18799(velocity);
        this.updateTrackedRotation(velocity);
    }

    @Override
    public void method_5773() {
        super.method_5773();

        final class_243 velocity = this.method_18798();
        if (this.method_37908().field_9236) {
            this.spawnTrailParticles(velocity);
        }

        // The hit test runs before the move, and both hit branches return, so a hit ends the step
        // without moving the projectile.
        final class_239 hitResult = class_1675.method_49997(this, this::method_26958);
        if (hitResult.method_17783() == class_239.class_240.field_1331) {
            this.method_7454((class_3966) hitResult);
            return;
        }

        if (hitResult.method_17783() == class_239.class_240.field_1332) {
            this.method_24920((class_3965) hitResult);
            return;
        }

        // With no hit, the move uses the velocity from before drag; the scaled velocity and the
        // matching rotation take effect on the next step.
        this.method_33574(this.method_19538().method_1019(velocity));
        this.method_5852();
        final class_243 nextVelocity = velocity.method_1021(DRAG);
        this.method_18799(nextVelocity);
        this.updateTrackedRotation(nextVelocity);

        if (this.field_6012 >= MAX_AGE) {
            this.method_31472();
        }
    }

    /**
     * Puts two particles behind the projectile. The base point is 0.35 velocity back, and the
     * samples add 0 and 0.25, which gives points at -0.35v and -0.10v. Each point is jittered by
     * up to ±0.04 on each axis and moves at 12% of the projectile's velocity.
     */
    private void spawnTrailParticles(final class_243 velocity) {
        final class_1937 world = this.method_37908();
        final class_243 basePos = this.method_19538().method_1020(velocity.method_1021(0.35));

        for (int index = 0; index < 2; index++) {
            final double progress = (double) index / 2.0;
            final class_243 samplePos = basePos.method_1019(velocity.method_1021(progress * 0.5));
            world.method_8406(
                    GotParticles.DRAGON_FIRE,
                    samplePos.field_1352 + (this.field_5974.method_43058() - 0.5) * 0.08,
                    samplePos.field_1351 + (this.field_5974.method_43058() - 0.5) * 0.08,
                    samplePos.field_1350 + (this.field_5974.method_43058() - 0.5) * 0.08,
                    velocity.field_1352 * 0.12,
                    velocity.field_1351 * 0.12,
                    velocity.field_1350 * 0.12
            );
        }
    }

    /**
     * Near-zero velocity is skipped, so the last facing stays instead of one taken from a
     * vanishing vector. The first angle comes from x and z, and the second from y against
     * horizontal speed. Copying both into field_5982 and field_6004 keeps the two pairs of angles
     * equal.
     */
    private void updateTrackedRotation(final class_243 velocity) {
        final double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        if (horizontal < 1.0E-6 && Math.abs(velocity.field_1351) < 1.0E-6) {
            return;
        }

        // Radians to degrees, using the float-precision factor.
        this.method_36456((float) (class_3532.method_15349(velocity.field_1352, velocity.field_1350) * 57.2957763671875));
        this.method_36457((float) (class_3532.method_15349(velocity.field_1351, horizontal) * 57.2957763671875));
        this.field_5982 = this.method_36454();
        this.field_6004 = this.method_36455();
    }

    /**
     * The owner is excluded outright, and the null guard lets fire with no owner go straight on to
     * the superclass test.
     */
    @Override
    protected boolean method_26958(final class_1297 entity) {
        final class_1297 owner = this.method_24921();
        if (entity == owner) {
            return false;
        }

        if (owner != null && entity.method_5794(owner)) {
            return false;
        }

        return super.method_26958(entity);
    }

    /**
     * method_5639 and the damage apply only in a class_3218 world, but the projectile is removed
     * either way, so it hits at most one entity.
     */
    @Override
    protected void method_7454(final class_3966 entityHitResult) {
        if (this.method_37908() instanceof class_3218) {
            final class_1297 target = entityHitResult.method_17782();
            target.method_5639(3.0F);
            target.method_5643(this.method_48923().method_48811(this, this.method_24921()), DAMAGE);
        }

        this.method_31472();
    }

    /**
     * A block hit only removes the projectile; no block is changed.
     */
    @Override
    protected void method_24920(final class_3965 blockHitResult) {
        this.method_31472();
    }

    /**
     * This override and the two class_2487 overrides below are empty and never call super, so
     * nothing is registered, read or written for this entity there.
     */
    @Override
    protected void method_5693(final class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(final class_2487 nbt) {
    }

    @Override
    protected void method_5652(final class_2487 nbt) {
    }
}
