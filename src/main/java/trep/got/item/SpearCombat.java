/*
 * Resolves spear hits for four attack modes (a direct stab, a held charge, a mounted lance pass
 * and a brace against incoming riders) and sends every hit through one shared pierce step. Stab,
 * charge and lance gather targets with collectPiercingCollisions. It sweeps from minReach to
 * maxReach along the look direction, shortens the segment at the first blocking collision, then
 * tests each candidate box against that segment. Charge, lance and brace gate hits on speeds from
 * amplifiedMovement and on per-target cooldowns kept by the SpearUser implementation. Charge and
 * lance land no hits at all for a user that is not a SpearUser.
 */
package trep.got.item;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2784;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

import trep.got.troop.GotTroops;

public final class SpearCombat {
    /**
     * Phases of a held charge, chosen by resolveChargeStage from the ticks after the charge delay;
     * ENGAGED and TIRED add speed-based damage, while DISENGAGED deals a reduced flat hit with no
     * knockback.
     */
    public enum ChargeStage {
        ENGAGED,
        TIRED,
        DISENGAGED
    }

    private SpearCombat() {
    }

    /**
     * Returns only the entity hits; it yields an empty list when nothing is hit or when a
     * collision stops the sweep before minReach, because the block result from the private
     * overload is discarded.
     */
    public static Collection<class_3966> collectPiercingCollisions(
        class_1309 entity,
        float minReach,
        float maxReach,
        float hitboxMargin,
        Predicate<class_1297> hitPredicate
    ) {
        class_243 look = entity.method_5631(entity.method_36455(), entity.method_5791());
        class_243 eyePos = entity.method_33571();
        class_243 minReachPos = eyePos.method_1019(look.method_1021(minReach));
        // Speed component along the look direction; with maxReach 4, a value of 0.6 puts the
        // endpoint 4.6 from the eye, while a negative value still leaves it at 4.
        double movementAlongLook = entity.method_18798().method_1026(look);
        // Movement shifts the endpoint forward, never backward: stationary users keep full static reach,
        // fast-moving users can reach beyond the base max because of momentum.
        class_243 maxReachPos = eyePos.method_1019(look.method_1021(maxReach + Math.max(0.0, movementAlongLook)));
        return collectPiercingCollisions(entity, eyePos, minReachPos, hitPredicate, maxReachPos, hitboxMargin)
            .map(blockHitResult -> List.of(), entityHits -> entityHits);
    }

    /**
     * Shared target filter for stab, charge, lance and brace. After the basic checks it rejects
     * allied party members, player pairs for which method_7256 is false, and finally any pair for
     * which method_5794 is true.
     */
    public static boolean canHit(class_1297 attacker, class_1297 target) {
        // Target must be hittable, not invulnerable and alive.
        if (!target.method_49108() || target.method_5655() || !target.method_5805()) {
            return false;
        }
        // pierce repeats this alliance check as a second gate before damage is applied.
        if (GotTroops.areAlliedPartyEntities(attacker, target)) {
            return false;
        }
        if (target instanceof class_1657 playerTarget
                && attacker instanceof class_1657 playerAttacker
                && !playerAttacker.method_7256(playerTarget)) {
            return false;
        }
        return !attacker.method_5794(target);
    }

    /**
     * Server-only single stab: each valid entity along the reach segment takes the attacker's
     * current attack-damage attribute. The swing, and method_7350 for players, run whether or not
     * anything was hit. Returns true if at least one pierce landed.
     */
    public static boolean stab(
        class_1309 attacker,
        class_1268 hand,
        float minReach,
        float maxReach,
        float hitboxMargin,
        boolean dealsKnockback,
        boolean dismounts
    ) {
        // On the client this returns before the swing, so the swing and the damage happen only on
        // the server.
        if (!(attacker.method_37908() instanceof class_3218 serverWorld)) {
            return false;
        }
        float damage = (float) attacker.method_45325(class_5134.field_23721);
        boolean hitAny = false;
        for (class_3966 entityHitResult : collectPiercingCollisions(
            attacker,
            minReach,
            maxReach,
            hitboxMargin,
            entity -> canHit(attacker, entity)
        )) {
            class_1297 target = entityHitResult.method_17782();
            // Liveness is checked again because collecting targets and damaging them are separate
            // steps.
            if (target == null || !target.method_5805()) {
                continue;
            }
            // |= keeps the loop going after the first hit, so every target on the line is pierced,
            // not just the nearest.
            hitAny |= pierce(serverWorld, attacker, target, damage, dealsKnockback, dismounts);
        }
        attacker.method_23667(hand, true);
        if (attacker instanceof class_1657 player) {
            player.method_7350();
        }
        return hitAny;
    }

    /**
     * Called by SpearItem on each server use tick. It does nothing until chargeDelayTicks have
     * passed and the user moves forward at least minSpeedForChargeDamage. In ENGAGED and TIRED,
     * damage is base attack damage plus relative speed times chargeDamageMultiplier. For example,
     * speedAlongLook 8, a target moving 2 along the same look and a multiplier 0.5 give base + 3.
     * DISENGAGED deals 35% of base, with a floor of 1.
     */
    public static boolean performChargeTick(
        class_1309 user,
        SpearItem spear,
        int elapsedUseTicks
    ) {
        if (!(user.method_37908() instanceof class_3218 serverWorld) || elapsedUseTicks < spear.chargeDelayTicks()) {
            return false;
        }
        ChargeStage stage = resolveChargeStage(spear, elapsedUseTicks);

        class_243 look = user.method_5720();
        class_243 movement = amplifiedMovement(user);
        double speedAlongLook = look.method_1026(movement);
        // Speeds come from amplifiedMovement, which scales movement by 20, so the thresholds on
        // SpearItem must use that same scaled unit.
        if (speedAlongLook < spear.minSpeedForChargeDamage()) {
            return false;
        }
        boolean hitAny = false;
        float minReach = spear.minReach();
        float maxReach = spear.maxReach();
        for (class_3966 entityHitResult : collectPiercingCollisions(
            user,
            minReach,
            maxReach,
            spear.hitboxMargin(),
            candidate -> canHit(user, candidate)
        )) {
            class_1297 target = entityHitResult.method_17782();
            // Without SpearUser there is nowhere to keep cooldowns, so such users are skipped for
            // every target. The cooldown stops one target from taking damage on each tick of
            // continued contact.
            if (!(user instanceof SpearUser spearUser)
                    || spearUser.agob$isInSpearPiercingCooldown(target, spear.contactCooldownTicks())) {
                continue;
            }
            // The cooldown starts before pierce runs, so a target whose damage is rejected still
            // waits out the full cooldown.
            spearUser.agob$startSpearPiercingCooldown(target);

            // Clamped at zero so that a target moving away faster than the user adds no bonus,
            // rather than lowering the damage below base.
            double relativeSpeed = Math.max(0.0, speedAlongLook - look.method_1026(amplifiedMovement(target)));
            float baseDamage = (float) user.method_45325(class_5134.field_23721);
            float damage = switch (stage) {
                case ENGAGED, TIRED -> baseDamage + (float) (relativeSpeed * spear.chargeDamageMultiplier());
                case DISENGAGED -> Math.max(1.0F, baseDamage * 0.35F);
            };
            boolean knockback = stage != ChargeStage.DISENGAGED;
            // Dismounting needs the ENGAGED stage and also a speed at or above
            // minSpeedForDismount, a threshold separate from the damage threshold.
            boolean dismounts = stage == ChargeStage.ENGAGED && speedAlongLook >= spear.minSpeedForDismount();

            if (pierce(serverWorld, user, target, damage, knockback, dismounts)) {
                hitAny = true;
            }
        }
        // Marked once per tick when any target was hit, not once per target.
        if (hitAny && user instanceof SpearUser spearUser) {
            spearUser.agob$markSpearChargeHit();
        }
        return hitAny;
    }

    /**
     * Mounted counterpart of the charge with no stage decay: it runs while isLanceActive holds and
     * always knocks back. It never forces a dismount; only the random roll inside pierce can
     * unseat the target. The speed bonus passes through method_15357 before it is added to base
     * damage.
     */
    public static boolean performMountedLanceTick(class_1309 user, SpearItem spear) {
        if (!(user.method_37908() instanceof class_3218 serverWorld) || !isLanceActive(user, spear)) {
            return false;
        }

        class_243 look = user.method_5720();
        class_243 movement = amplifiedMovement(user);
        double speedAlongLook = look.method_1026(movement);
        if (speedAlongLook < spear.minSpeedForChargeDamage()) {
            return false;
        }

        boolean hitAny = false;
        for (class_3966 entityHitResult : collectPiercingCollisions(
            user,
            spear.minReach(),
            spear.maxReach(),
            spear.hitboxMargin(),
            candidate -> canHit(user, candidate)
        )) {
            class_1297 target = entityHitResult.method_17782();
            if (!(user instanceof SpearUser spearUser)
                    || spearUser.agob$isInSpearPiercingCooldown(target, spear.contactCooldownTicks())) {
                continue;
            }
            spearUser.agob$startSpearPiercingCooldown(target);

            double relativeSpeed = Math.max(0.0, speedAlongLook - look.method_1026(amplifiedMovement(target)));
            float baseDamage = (float) user.method_45325(class_5134.field_23721);
            float damage = baseDamage + class_3532.method_15357(relativeSpeed * spear.chargeDamageMultiplier());
            if (pierce(serverWorld, user, target, damage, true, false)) {
                hitAny = true;
            }
        }
        if (hitAny && user instanceof SpearUser spearUser) {
            spearUser.agob$markSpearChargeHit();
        }
        return hitAny;
    }

    /**
     * Counter against riders while isBraceActive holds. It searches around the user for living
     * entities whose vehicle is a class_1496 and hits the first one that is in front, within
     * maxReach horizontally, and closing at least minSpeedForChargeDamage. Damage is attack damage
     * plus 1, with knockback, and at most one target is pierced per tick.
     */
    public static boolean performBraceTick(class_1309 user, SpearItem spear) {
        if (!(user.method_37908() instanceof class_3218 serverWorld) || !isBraceActive(user)) {
            return false;
        }

        class_243 facing = horizontalFacing(user);
        // searchBox grows by maxReach on both horizontal axes but only 1.5 vertically; the
        // horizontal distance check below trims its square corners down to a circle.
        class_238 searchBox = user.method_5829().method_1009(spear.maxReach(), 1.5, spear.maxReach());
        for (class_1309 target : serverWorld.method_8390(
            class_1309.class,
            searchBox,
            entity -> entity.method_5805()
                && entity != user
                && entity.method_5854() instanceof class_1496
                && canHit(user, entity)
        )) {
            // Unlike the charge paths, a user that is not a SpearUser skips the cooldown entirely
            // and can brace-hit on every tick.
            if (user instanceof SpearUser spearUser
                    && spearUser.agob$isInSpearPiercingCooldown(target, spear.contactCooldownTicks())) {
                continue;
            }

            class_243 toTarget = target.method_19538().method_1020(user.method_19538());
            class_243 toTargetHorizontal = new class_243(toTarget.field_1352, 0.0, toTarget.field_1350);
            // Rejects targets beyond reach, targets almost directly on the user's position (where
            // normalizing the offset is meaningless), and targets outside the forward cone. A
            // target exactly to the side scores 0 against the 0.65 limit and is skipped.
            if (toTargetHorizontal.method_1027() > spear.maxReach() * spear.maxReach()
                    || toTargetHorizontal.method_1027() < 0.0001
                    || facing.method_1026(toTargetHorizontal.method_1029()) < 0.65) {
                continue;
            }
            class_243 targetVelocity = amplifiedMovement(target);
            class_243 towardBrace = user.method_19538().method_1020(target.method_19538());
            class_243 towardBraceHorizontal = new class_243(towardBrace.field_1352, 0.0, towardBrace.field_1350);
            if (towardBraceHorizontal.method_1027() < 0.0001) {
                continue;
            }
            // Measures the target's own root movement toward the user, so only approaching riders
            // count; a rider moving away scores negative and fails the threshold.
            double closingSpeed = targetVelocity.method_1026(towardBraceHorizontal.method_1029());
            if (closingSpeed < spear.minSpeedForChargeDamage()) {
                continue;
            }

            if (user instanceof SpearUser spearUser) {
                spearUser.agob$startSpearPiercingCooldown(target);
                spearUser.agob$markSpearBraceHit();
            }
            float damage = (float) user.method_45325(class_5134.field_23721) + 1.0F;
            // Returns at once, so any further qualifying riders are left for later ticks.
            return pierce(serverWorld, user, target, damage, true, false);
        }
        return false;
    }

    /**
     * While riding, the vehicle root's movement is used, so a rider's speed is its mount's speed.
     * If the stored velocity is near zero (squared length under 1.0E-6), it falls back to the
     * position change since the previous-position fields. The result is then scaled by 20.
     */
    public static class_243 amplifiedMovement(class_1297 entity) {
        class_1297 vehicleRoot = entity.method_5765() ? entity.method_5668() : entity;
        class_243 delta = vehicleRoot.method_18798();
        if (delta.method_1027() < 1.0E-6) {
            delta = vehicleRoot.method_19538().method_1023(vehicleRoot.field_6014, vehicleRoot.field_6036, vehicleRoot.field_5969);
        }
        return delta.method_1021(20.0);
    }

    /**
     * With chargeDelayTicks 10 and engageWindowTicks 20: elapsed 30 gives 20 active ticks and is
     * still ENGAGED, elapsed 31 to 50 is TIRED, and 51 onward is DISENGAGED. Elapsed values before
     * the delay clamp to 0 and read as ENGAGED.
     */
    public static ChargeStage resolveChargeStage(SpearItem spear, int elapsedUseTicks) {
        int activeTicks = Math.max(0, elapsedUseTicks - spear.chargeDelayTicks());
        if (activeTicks <= spear.engageWindowTicks()) {
            return ChargeStage.ENGAGED;
        }
        if (activeTicks <= spear.engageWindowTicks() * 2) {
            return ChargeStage.TIRED;
        }
        return ChargeStage.DISENGAGED;
    }

    /**
     * True only when the user's vehicle is a class_1496 whose root movement has a horizontal
     * squared length of at least 0.25 (length 0.5 in scaled units). That movement must also align
     * above 0.55 with the user's horizontal facing.
     */
    public static boolean isLanceActive(class_1309 user, SpearItem spear) {
        if (!(user.method_5854() instanceof class_1496)) {
            return false;
        }
        class_243 facing = horizontalFacing(user);
        class_243 movement = amplifiedMovement(user.method_5668());
        class_243 horizontalMovement = new class_243(movement.field_1352, 0.0, movement.field_1350);
        if (horizontalMovement.method_1027() < 0.25) {
            return false;
        }
        return facing.method_1026(horizontalMovement.method_1029()) > 0.55;
    }

    public static boolean isBraceActive(class_1309 user) {
        return !user.method_5765() && user.method_5715();
    }

    /**
     * Flattens the look vector. When looking straight up or down almost nothing remains, so it
     * falls back to a fixed +Z unit vector to keep later normalization and cone tests defined.
     */
    public static class_243 horizontalFacing(class_1309 entity) {
        class_243 facing = entity.method_5720();
        class_243 horizontal = new class_243(facing.field_1352, 0.0, facing.field_1350);
        if (horizontal.method_1027() < 0.0001) {
            return new class_243(0.0, 0.0, 1.0);
        }
        return horizontal.method_1029();
    }

    /**
     * Final damage step for all modes. It re-checks alliance and picks a player damage source, or
     * a mob source (null when the attacker is not a class_1308). It returns false when method_5643
     * reports no damage, so callers do not count blocked hits. On success it can push the target
     * along the attacker's look by 0.45 per horizontal axis and 0.08 upward, then handles
     * dismounting.
     */
    private static boolean pierce(
        class_3218 world,
        class_1309 attacker,
        class_1297 target,
        float damage,
        boolean dealsKnockback,
        boolean dismounts
    ) {
        if (GotTroops.areAlliedPartyEntities(attacker, target)) {
            return false;
        }

        class_1282 damageSource = attacker instanceof class_1657 player
            ? world.method_48963().method_48802(player)
            : world.method_48963().method_48812(attacker instanceof class_1308 mob ? mob : null);
        boolean damaged = target.method_5643(damageSource, damage);
        if (!damaged) {
            return false;
        }

        if (dealsKnockback) {
            class_243 look = attacker.method_5720().method_1029();
            target.method_5762(look.field_1352 * 0.45, 0.08, look.field_1350 * 0.45);
            target.field_6037 = true;
        }
        // This random dismount applies in every mode when both sides are riding, even when
        // dismounts is false.
        if (attacker.method_5765() && target.method_5765() && attacker.method_59922().method_43057() < 0.1F) {
            target.method_5848();
        }
        if (dismounts && target.method_5765()) {
            target.method_5848();
        }
        return true;
    }

    /**
     * Casts from pos toward maxReach. A blocking collision shortens the segment to the impact
     * point, and if that point is closer than minReach the sweep stops with the block result.
     * Otherwise, entities inside a box spanning minReach to the end are tested. Left carries the
     * block result, which may be a miss, whenever no entity is hit.
     */
    private static Either<class_3965, Collection<class_3966>> collectPiercingCollisions(
        class_1297 entity,
        class_243 pos,
        class_243 minReach,
        Predicate<class_1297> hitPredicate,
        class_243 maxReach,
        float hitboxMargin
    ) {
        class_1937 world = entity.method_37908();
        class_3965 blockHitResult = getCollisionsIncludingWorldBorder(world, entity, new class_3959(
            pos,
            maxReach,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            entity
        ));
        if (blockHitResult.method_17783() != class_239.class_240.field_1333) {
            maxReach = blockHitResult.method_17784();
            if (pos.method_1025(maxReach) < pos.method_1025(minReach)) {
                return Either.left(blockHitResult);
            }
        }

        // The box starts as a margin-sized cube at minReach, is stretched along the segment and
        // then grown by 1, so entities lying partly beside the line still become candidates for
        // the exact tests below.
        class_238 box = class_238.method_30048(minReach, hitboxMargin, hitboxMargin, hitboxMargin)
            .method_18804(maxReach.method_1020(minReach))
            .method_1014(1.0);
        Collection<class_3966> hits = collectPiercingCollisions(
            world,
            entity,
            minReach,
            maxReach,
            box,
            hitPredicate,
            hitboxMargin,
            true
        );
        return !hits.isEmpty() ? Either.right(hits) : Either.left(blockHitResult);
    }

    /**
     * For each candidate: a box that contains the start point counts as a hit there; otherwise the
     * exact segment test runs. Failing that, with a positive margin, the segment is tested against
     * the box grown by hitboxMargin. The entry point is then traced toward the entity's centre,
     * cut short by any blocking collision, and only a second exact test along that trace counts.
     * This keeps the margin from reaching through walls.
     */
    private static Collection<class_3966> collectPiercingCollisions(
        class_1937 world,
        class_1297 entity,
        class_243 from,
        class_243 to,
        class_238 box,
        Predicate<class_1297> hitPredicate,
        float hitboxMargin,
        boolean includeContained
    ) {
        List<class_3966> hits = new ArrayList<>();
        for (class_1297 other : world.method_8333(entity, box, hitPredicate)) {
            class_238 otherBox = other.method_5829();
            if (includeContained && otherBox.method_1006(from)) {
                hits.add(new class_3966(other, from));
                continue;
            }

            Optional<class_243> hit = otherBox.method_992(from, to);
            if (hit.isPresent()) {
                hits.add(new class_3966(other, hit.get()));
                continue;
            }
            if (hitboxMargin <= 0.0F) {
                continue;
            }

            Optional<class_243> expandedHit = otherBox.method_1014(hitboxMargin).method_992(from, to);
            if (expandedHit.isEmpty()) {
                continue;
            }

            class_243 expandedPos = expandedHit.get();
            class_243 otherCenter = otherBox.method_1005();
            class_3965 blockHitResult = getCollisionsIncludingWorldBorder(world, entity, new class_3959(
                expandedPos,
                otherCenter,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                entity
            ));
            if (blockHitResult.method_17783() != class_239.class_240.field_1333) {
                otherCenter = blockHitResult.method_17784();
            }

            other.method_5829().method_992(expandedPos, otherCenter).ifPresent(point -> hits.add(new class_3966(other, point)));
        }
        return hits;
    }

    /**
     * Raycasts and, up to 8 times, restarts 0.05 past collisions whose block state fails
     * method_26212, so only blocks that pass that check end the ray. If worldBorder's method_61115
     * holds for the start but not for the hit point, the hit is clamped just inside the border's X
     * and Z limits. It is then returned as a new result facing the start-to-hit direction.
     */
    private static class_3965 getCollisionsIncludingWorldBorder(class_1937 world, class_1297 source, class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        class_3965 blockHitResult = world.method_17742(context);

        class_243 nextStart;
        // guard caps the re-casts at 8 so that a run of passable collisions cannot loop
        // indefinitely; a miss ends the loop immediately.
        for (int guard = 0; blockHitResult.method_17783() != class_239.class_240.field_1333 && guard++ < 8; blockHitResult = world.method_17742(new class_3959(
            nextStart,
            end,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            source
        ))) {
            class_2338 hitPos = blockHitResult.method_17777();
            if (world.method_8320(hitPos).method_26212(world, hitPos)) {
                break;
            }

            class_243 direction = end.method_1020(start);
            // A zero-length ray has no direction to step along, so the current result is kept.
            if (direction.method_1027() < 1.0E-6) {
                break;
            }
            // Restarting a little past the impact keeps the next cast from reporting the same
            // collision again.
            nextStart = blockHitResult.method_17784().method_1019(direction.method_1029().method_1021(0.05));
        }

        class_2784 worldBorder = world.method_8621();
        if (!worldBorder.method_61115(context.method_17750()) || worldBorder.method_61115(blockHitResult.method_17784())) {
            return blockHitResult;
        }

        class_243 delta = blockHitResult.method_17784().method_1020(context.method_17750());
        class_2350 direction = class_2350.method_10142(delta.field_1352, delta.field_1351, delta.field_1350);
        class_243 clamped = blockHitResult.method_17784();
        clamped = new class_243(
            class_3532.method_15350(
                clamped.field_1352,
                worldBorder.method_11976(),
                worldBorder.method_11963() - 1.0E-5F
            ),
            clamped.field_1351,
            class_3532.method_15350(
                clamped.field_1350,
                worldBorder.method_11958(),
                worldBorder.method_11977() - 1.0E-5F
            )
        );
        return new class_3965(clamped, direction, class_2338.method_49638(clamped), false);
    }
}
