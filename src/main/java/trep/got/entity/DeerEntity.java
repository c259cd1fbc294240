/*
 * Defines a breedable, shearable deer whose damage handler chooses between striking back and
 * running away, with two inner goals that carry out that choice. A hit from a qualifying living
 * attacker within 12 blocks stores it as the retaliation target. The headbutt goal then charges,
 * lunges and strikes over 28 ticks, and when it stops it arms the flee goal with the target's last
 * position and an 80-tick countdown. Shearing drops an item and hides the antlers until a
 * world-time deadline. That deadline, the coat variant and the headbutt countdown live in tracked
 * data, so the animation getters see them too.
 */
package trep.got.entity;

import java.util.EnumSet;

import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1341;
import net.minecraft.class_1345;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1353;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1391;
import net.minecraft.class_1394;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5147;
import net.minecraft.class_5425;
import net.minecraft.class_5532;
import net.minecraft.class_5712;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;

public class DeerEntity extends class_1429 implements class_5147 {
  /**
   * Set by shearing, but isSheared also needs world time to be before HORN_REGROW_TIME, so the
   * flag can stay true after the antlers have returned.
   */
  private static final class_2940<Boolean> SHEARED = class_2945.method_12791(DeerEntity.class, class_2943.field_13323);
  /**
   * Absolute world time at which the antlers return, or 0 when the deer is not sheared.
   */
  private static final class_2940<Long> HORN_REGROW_TIME = class_2945.method_12791(DeerEntity.class, class_2943.field_39965);
  /**
   * Read and written through a clamp to 1..VARIANT_COUNT, so an out-of-range stored value still
   * shows as a valid variant.
   */
  private static final class_2940<Integer> VARIANT = class_2945.method_12791(DeerEntity.class, class_2943.field_13327);
  /**
   * Counts down from HEADBUTT_DURATION to 0, one step per server tick; 0 means no headbutt is
   * playing.
   */
  private static final class_2940<Integer> HEADBUTT_TICKS = class_2945.method_12791(DeerEntity.class, class_2943.field_13327);

  private static final String SHEARED_KEY = "Sheared";
  private static final String HORN_REGROW_TIME_KEY = "HornRegrowTime";
  private static final String VARIANT_KEY = "Variant";

  private static final int VARIANT_COUNT = 3;
  /**
   * Length of the grass-eating head animation in ticks; status 10 sets the timer to this value and
   * the angle getters read its phases.
   */
  private static final int MAX_GRASS_TIMER = 40;
  /**
   * 20 ticks times 60, so the antlers return 1200 ticks after shearing.
   */
  private static final int HORN_REGROW_TICKS = 20 * 60;
  private static final int HEADBUTT_DURATION = 28;
  /**
   * Goal tick on which the forward push is added; the single hit check follows from
   * HEADBUTT_IMPACT_TICK on.
   */
  private static final int HEADBUTT_LUNGE_TICK = 10;
  private static final int HEADBUTT_IMPACT_TICK = 13;
  /**
   * Set by startFleeingFrom and counted down each server tick; the flee goal runs only while it is
   * positive.
   */
  private static final int FLEE_TICKS = 80;
  private static final double WALK_SPEED = 0.2875D;
  /**
   * Passed as the navigation speed both for the charge and for the flight.
   */
  private static final double RUN_SPEED = 0.575D;

  /**
   * On the server it is copied from the eat-grass goal every AI tick; on the client status 10 sets
   * it and method_6007 counts it down.
   */
  private int eatGrassTimer;
  private int fleeTicks;
  @Nullable
  private LivingTarget retaliationTarget;
  @Nullable
  private class_243 fleeFromPos;
  /**
   * Kept as a field so method_5958 can read the timer of this same goal instance.
   */
  private class_1345 eatGrassGoal;

  public DeerEntity(class_1299<? extends DeerEntity> entityType, class_1937 world) {
    super(entityType, world);
  }

  /**
   * Base attribute values for registration; HeadbuttGoal deals its hit through the deer's own
   * attack call, so the value of 3 sets how hard the headbutt lands.
   */
  public static class_5132.class_5133 createDeerAttributes() {
    return class_1308.method_26828()
        .method_26868(class_5134.field_23716, 10.0D)
        .method_26868(class_5134.field_23719, WALK_SPEED)
        .method_26868(class_5134.field_23721, 3.0D)
        .method_26868(class_5134.field_23722, 0.5D);
  }

  @Override
  protected void method_5959() {
    // Created before registration so that the goal selector and method_5958 share one instance.
    this.eatGrassGoal = new class_1345(this);
    this.field_6201.method_6277(0, new class_1347(this));
    // Lower numbers take precedence, so the headbutt (1) and flee (2) goals override every goal
    // added after them; slot 4 tempts with the same item tag that method_6481 uses.
    this.field_6201.method_6277(1, new HeadbuttGoal(this));
    this.field_6201.method_6277(2, new FleeAfterHeadbuttGoal(this));
    this.field_6201.method_6277(3, new class_1341(this, 1.0D));
    this.field_6201.method_6277(4, new class_1391(this, 1.1D, stack -> stack.method_31573(class_3489.field_49935), false));
    this.field_6201.method_6277(5, new class_1353(this, 1.1D));
    this.field_6201.method_6277(6, this.eatGrassGoal);
    this.field_6201.method_6277(7, new class_1394(this, 1.0D));
    this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 6.0F));
    this.field_6201.method_6277(9, new class_1376(this));
  }

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    super.method_5693(builder);
    // Defaults: not sheared, no regrow deadline, variant 1 and no headbutt playing.
    builder.method_56912(SHEARED, false);
    builder.method_56912(HORN_REGROW_TIME, 0L);
    builder.method_56912(VARIANT, 1);
    builder.method_56912(HEADBUTT_TICKS, 0);
  }

  @Override
  public void method_5773() {
    super.method_5773();

    // The countdowns run only on the server; clients get the headbutt value through the tracked
    // data.
    if (!this.method_37908().field_9236) {
      int headbuttTicks = this.getHeadbuttTicks();
      if (headbuttTicks > 0) {
        this.setHeadbuttTicks(headbuttTicks - 1);
      }
      if (this.fleeTicks > 0) {
        this.fleeTicks--;
      }
    }
  }

  @Override
  protected void method_5958() {
    // Reads the goal's timer before the AI runs, keeping the server copy in step with the goal.
    this.eatGrassTimer = this.eatGrassGoal.method_6258();
    super.method_5958();
  }

  @Override
  public void method_6007() {
    if (this.method_37908().field_9236) {
      // Counted down on the client and never below 0; this drives the 40-tick head animation
      // started by status 10.
      this.eatGrassTimer = Math.max(0, this.eatGrassTimer - 1);
    }
    super.method_6007();
  }

  @Override
  public boolean method_5643(class_1282 source, float amount) {
    boolean damaged = super.method_5643(source, amount);
    // A response is chosen only when the hit was applied and only on the server.
    if (damaged && !this.method_37908().field_9236) {
      this.prepareResponseToDamage(source);
    }
    return damaged;
  }

  /**
   * A living attacker that shouldRetaliateAgainst accepts, at a squared distance up to 144 (12
   * blocks), becomes the headbutt target and the flee point. Any other hit, for example from a
   * living attacker 20 blocks away, makes the deer flee from the damage position instead, if the
   * source has one. A source with no position changes nothing.
   */
  private void prepareResponseToDamage(class_1282 source) {
    class_1297 attacker = source.method_5529();
    if (attacker instanceof class_1309 livingEntity && this.shouldRetaliateAgainst(livingEntity) && this.method_5858(livingEntity) <= 12.0D * 12.0D) {
      this.retaliationTarget = new LivingTarget(livingEntity);
      this.fleeFromPos = livingEntity.method_19538();
      return;
    }

    class_243 sourcePos = source.method_5510();
    if (sourcePos != null) {
      this.startFleeingFrom(sourcePos);
    }
  }

  /**
   * Always false when the target is dead or when method_6109 holds for this deer. A player target
   * is refused when method_7325 is true or the ability flag field_7477 is set; any other living
   * target qualifies.
   */
  private boolean shouldRetaliateAgainst(class_1309 target) {
    if (!target.method_5805() || this.method_6109()) {
      return false;
    }

    if (target instanceof class_1657 player) {
      return !player.method_7325() && !player.method_31549().field_7477;
    }

    return true;
  }

  /**
   * Clearing the retaliation target stops HeadbuttGoal from starting again, which leaves room for
   * the flee goal for FLEE_TICKS ticks.
   */
  private void startFleeingFrom(class_243 pos) {
    this.retaliationTarget = null;
    this.fleeFromPos = pos;
    this.fleeTicks = FLEE_TICKS;
  }

  @Override
  public boolean method_6481(class_1799 stack) {
    return stack.method_31573(class_3489.field_49935);
  }

  @Nullable
  public DeerEntity createChild(class_3218 world, class_1296 entity) {
    DeerEntity child = GotEntities.DEER.method_5883(world);
    if (child != null) {
      child.setVariant(this.field_5974.method_43056() || !(entity instanceof DeerEntity other) ? this.getVariant() : other.getVariant());
    }
    return child;
  }

  @Override
  public void method_5983() {
    super.method_5983();
    if (this.method_6109()) {
      this.method_5615(60);
    }
  }

  @Override
  public class_1269 method_5992(class_1657 player, class_1268 hand) {
    class_1799 stack = player.method_5998(hand);
    // Shears are handled here only on the server and only when method_27072 allows; in every other
    // case the call returns field_21466, so shears never reach the parent's interaction.
    if (stack.method_31574(class_1802.field_8868)) {
      if (!this.method_37908().field_9236 && this.method_27072()) {
        this.method_6636(class_3419.field_15248);
        this.method_32875(class_5712.field_28730, player);
        // The shears lose 1 durability, charged to the hand that used them.
        stack.method_7970(1, player, method_56079(hand));
        return class_1269.field_5812;
      }
      return class_1269.field_21466;
    }
    return super.method_5992(player, hand);
  }

  @Override
  public void method_6636(class_3419 shearedSoundCategory) {
    this.method_37908().method_43129(null, this, class_3417.field_14975, shearedSoundCategory, 1.0F, 1.0F);
    this.setSheared(true);
    // One random roll picks the drop: below 0.9 gives field_8606 and the rest gives DEER_ANTLERS,
    // so a roll of 0.95 yields antlers.
    class_1935 dropItem = this.field_5974.method_43057() < 0.9F ? class_1802.field_8606 : GotItems.DEER_ANTLERS;
    class_1542 itemEntity = this.method_5870(dropItem, 1);
    if (itemEntity != null) {
      // Adds a small random push: each horizontal part is the difference of two rolls times 0.1
      // (range -0.1..0.1), and the vertical part is 0..0.05.
      itemEntity.method_18799(itemEntity.method_18798().method_1031((this.field_5974.method_43057() - this.field_5974.method_43057()) * 0.1F, this.field_5974.method_43057() * 0.05F, (this.field_5974.method_43057() - this.field_5974.method_43057()) * 0.1F));
    }
  }

  @Override
  public boolean method_27072() {
    // isSheared turns false on its own once the regrow time passes, so the deer can be sheared
    // again without any tick clearing SHEARED.
    return this.method_5805() && !this.isSheared() && !this.method_6109();
  }

  @Override
  public void method_5711(byte status) {
    // Status 10 starts the grass-eating animation on the client.
    if (status == 10) {
      this.eatGrassTimer = MAX_GRASS_TIMER;
      return;
    }

    super.method_5711(status);
  }

  /**
   * Maps the 40-tick timer to a head drop of 0..1. It rises over timer 40..37, holds 1 from 36
   * down to 4 and falls over 3..1. For example, timer 38 with delta 0 gives -(38-40)/4 = 0.5, and
   * timer 2 gives 2/4 = 0.5.
   */
  public float getNeckAngle(float delta) {
    if (this.eatGrassTimer <= 0) {
      return 0.0F;
    }
    if (this.eatGrassTimer >= 4 && this.eatGrassTimer <= 36) {
      return 1.0F;
    }
    return this.eatGrassTimer < 4
        ? (this.eatGrassTimer - delta) / 4.0F
        : -(this.eatGrassTimer - MAX_GRASS_TIMER - delta) / 4.0F;
  }

  /**
   * For timer 5..36 the angle swings around 0.628 with an amplitude of 0.22 through method_15374,
   * with progress going from 1 at 36 toward 1/32 at 5. Outside that window it holds 0.628 while
   * the timer runs; otherwise it converts method_36455 from degrees to radians.
   */
  public float getHeadAngle(float delta) {
    if (this.eatGrassTimer > 4 && this.eatGrassTimer <= 36) {
      float progress = (this.eatGrassTimer - 4 - delta) / 32.0F;
      return 0.62831855F + 0.21991149F * class_3532.method_15374(progress * 28.7F);
    }
    return this.eatGrassTimer > 0 ? 0.62831855F : this.method_36455() * 0.017453292F;
  }

  /**
   * Turns the countdown into 0..1 progress: ticks 28 give 0, and ticks 14 with delta 0 give
   * (28-14)/28 = 0.5.
   */
  public float getHeadbuttAnimationProgress(float tickDelta) {
    int ticks = this.getHeadbuttTicks();
    if (ticks <= 0) {
      return 0.0F;
    }
    return class_3532.method_15363((HEADBUTT_DURATION - ticks + tickDelta) / HEADBUTT_DURATION, 0.0F, 1.0F);
  }

  public boolean isSheared() {
    // True only while the flag is set and world time is still before the stored deadline.
    return this.field_6011.method_12789(SHEARED) && this.method_37908().method_8510() < this.field_6011.method_12789(HORN_REGROW_TIME);
  }

  public void setSheared(boolean sheared) {
    this.field_6011.method_12778(SHEARED, sheared);
    // Shearing stores the current world time plus 1200 ticks; unshearing stores 0.
    this.field_6011.method_12778(HORN_REGROW_TIME, sheared ? this.method_37908().method_8510() + HORN_REGROW_TICKS : 0L);
  }

  public int getVariant() {
    return class_3532.method_15340(this.field_6011.method_12789(VARIANT), 1, VARIANT_COUNT);
  }

  public void setVariant(int variant) {
    this.field_6011.method_12778(VARIANT, class_3532.method_15340(variant, 1, VARIANT_COUNT));
  }

  private int getHeadbuttTicks() {
    return this.field_6011.method_12789(HEADBUTT_TICKS);
  }

  private void setHeadbuttTicks(int ticks) {
    // Negative values are stored as 0.
    this.field_6011.method_12778(HEADBUTT_TICKS, Math.max(0, ticks));
  }

  @Override
  public void method_5652(class_2487 nbt) {
    super.method_5652(nbt);
    // Both saved values go through isSheared, so an expired shear is saved as false with a time of
    // 0.
    nbt.method_10556(SHEARED_KEY, this.isSheared());
    nbt.method_10544(HORN_REGROW_TIME_KEY, this.isSheared() ? this.field_6011.method_12789(HORN_REGROW_TIME) : 0L);
    nbt.method_10569(VARIANT_KEY, this.getVariant());
  }

  @Override
  public void method_5749(class_2487 nbt) {
    super.method_5749(nbt);
    // Missing keys read as false and 0. The deadline is absolute world time and is restored as it
    // was stored.
    this.field_6011.method_12778(SHEARED, nbt.method_10577(SHEARED_KEY));
    this.field_6011.method_12778(HORN_REGROW_TIME, nbt.method_10537(HORN_REGROW_TIME_KEY));
    // The variant is replaced only when it was saved; otherwise the current value stays.
    if (nbt.method_10545(VARIANT_KEY)) {
      this.setVariant(nbt.method_10550(VARIANT_KEY));
    }
  }

  @Nullable
  @Override
  public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
    // Rolls a variant of 1..3 before the parent's spawn setup runs.
    this.setVariant(randomVariant(world.method_8409()));
    return super.method_5943(world, difficulty, spawnReason, entityData);
  }

  private static int randomVariant(class_5819 random) {
    // method_43048(VARIANT_COUNT) gives 0..2, so the result is 1..3.
    return 1 + random.method_43048(VARIANT_COUNT);
  }

  @Override
  protected class_3414 method_5994() {
    return class_3417.field_14603;
  }

  @Override
  protected class_3414 method_6011(class_1282 source) {
    return class_3417.field_14730;
  }

  @Override
  protected class_3414 method_6002() {
    return class_3417.field_14814;
  }

  @Override
  protected void method_5712(class_2338 pos, class_2680 state) {
    // Plays the step sound at volume 0.15 and pitch 1, whatever block was stepped on.
    this.method_5783(class_3417.field_14870, 0.15F, 1.0F);
  }

  @Nullable
  public class_1296 method_5613(class_3218 world, class_1296 entity) {
    // The breeding hook routes through createChild, so variant inheritance applies.
    return this.createChild(world, entity);
  }

  /**
   * Holds the attacker; it may die or move out of range later, so HeadbuttGoal checks it again
   * before each start.
   */
  private record LivingTarget(class_1309 entity) {
  }

  /**
   * Charge-and-strike goal, at most HEADBUTT_DURATION ticks long. On stop it always tries to hand
   * over to fleeing.
   */
  private static final class HeadbuttGoal extends class_1352 {
    private final DeerEntity deer;
    private class_1309 target;
    private int ticks;
    private boolean impacted;

    private HeadbuttGoal(DeerEntity deer) {
      this.deer = deer;
      // Claims two control flags so that goals needing them stay paused during the charge.
      this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
      LivingTarget livingTarget = this.deer.retaliationTarget;
      if (livingTarget == null || !this.deer.shouldRetaliateAgainst(livingTarget.entity())) {
        return false;
      }
      this.target = livingTarget.entity();
      // Starts only while the stored target still qualifies and stays within a squared distance of
      // 144.
      return this.deer.method_5858(this.target) <= 12.0D * 12.0D;
    }

    @Override
    public boolean method_6266() {
      // Ends when the target dies, goes missing or 28 ticks have passed.
      return this.target != null && this.target.method_5805() && this.ticks < HEADBUTT_DURATION;
    }

    @Override
    public void method_6269() {
      this.ticks = 0;
      this.impacted = false;
      // Setting the tracked countdown to 28 starts the headbutt animation; clearing navigation
      // stops any earlier path.
      this.deer.setHeadbuttTicks(HEADBUTT_DURATION);
      this.deer.method_5942().method_6340();
    }

    @Override
    public void method_6270() {
      // Flees from the target's current position, or from the last stored point when there is no
      // target; with neither, no flight starts.
      class_243 fleePos = this.target != null ? this.target.method_19538() : this.deer.fleeFromPos;
      if (fleePos != null) {
        this.deer.startFleeingFrom(fleePos);
      }
      this.target = null;
      this.deer.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
      this.ticks++;
      this.deer.method_5988().method_6226(this.target, 30.0F, 30.0F);
      this.deer.fleeFromPos = this.target.method_19538();

      // Repaths toward the target at RUN_SPEED only on ticks 1 and 5.
      if (this.ticks == 1 || this.ticks == 5) {
        this.deer.method_5942().method_6335(this.target, RUN_SPEED);
      }
      if (this.ticks == HEADBUTT_LUNGE_TICK) {
        // On tick 10 adds 0.45 times the unit direction to the target, horizontal parts only, plus
        // a 0.05 upward hop; field_6007 is set along with the new velocity.
        class_243 direction = this.target.method_19538().method_1020(this.deer.method_19538()).method_1029();
        this.deer.method_18799(this.deer.method_18798().method_1031(direction.field_1352 * 0.45D, 0.05D, direction.field_1350 * 0.45D));
        this.deer.field_6007 = true;
      }
      // Hits at most once, on the first tick at or after 13, and only within a squared distance of
      // 5.76 (2.4 blocks). A miss still lets the goal run to 28 ticks.
      if (!this.impacted && this.ticks >= HEADBUTT_IMPACT_TICK) {
        this.impacted = true;
        if (this.deer.method_5858(this.target) <= 2.4D * 2.4D) {
          this.deer.method_6121(this.target);
        }
      }
    }
  }

  /**
   * Runs the deer toward one chosen point while fleeTicks lasts.
   */
  private static final class FleeAfterHeadbuttGoal extends class_1352 {
    private final DeerEntity deer;
    private double targetX;
    private double targetY;
    private double targetZ;

    private FleeAfterHeadbuttGoal(DeerEntity deer) {
      this.deer = deer;
      this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
      if (this.deer.fleeTicks <= 0 || this.deer.fleeFromPos == null) {
        return false;
      }

      // First asks class_5532 for a point with ranges 16 and 7 relative to fleeFromPos, then for
      // one with ranges 8 and 4; if neither is found, the goal does not start.
      class_243 target = class_5532.method_31511(this.deer, 16, 7, this.deer.fleeFromPos);
      if (target == null) {
        target = class_5532.method_31510(this.deer, 8, 4);
      }
      if (target == null) {
        return false;
      }

      this.targetX = target.field_1352;
      this.targetY = target.field_1351;
      this.targetZ = target.field_1350;
      return true;
    }

    @Override
    public boolean method_6266() {
      // Stops when fleeTicks reaches 0 or when method_6357 reports that navigation has nothing
      // left to do.
      return this.deer.fleeTicks > 0 && !this.deer.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
      this.deer.method_5942().method_6337(this.targetX, this.targetY, this.targetZ, RUN_SPEED);
    }

    @Override
    public void method_6268() {
      // Applies RUN_SPEED again every tick while fleeing.
      this.deer.method_5942().method_6344(RUN_SPEED);
    }
  }
}
