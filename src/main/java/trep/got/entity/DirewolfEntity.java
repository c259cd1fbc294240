/*
 * Defines a direwolf, built on class_1493, that only players whose character origin is House Stark
 * can tame. Its health and attack damage switch between wild and tamed base values. Taming with
 * the update flag, loading from NBT and tamed offspring all reapply those values through
 * method_56996. A synced variant of 1..4 is rolled at spawn, inherited from either parent and
 * saved under its own key.
 */
package trep.got.entity;

import net.minecraft.class_124;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1429;
import net.minecraft.class_1493;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.registry.GotEntities;

public class DirewolfEntity extends class_1493 {
  private static final class_2940<Integer> VARIANT = class_2945.method_12791(DirewolfEntity.class, class_2943.field_13327);
  private static final String VARIANT_KEY = "DirewolfVariant";
  /**
   * Compared against the part of an option id after its first ':', or against the whole id when
   * there is no ':'.
   */
  private static final String STARK_OPTION_ID = "the_north_stark";
  private static final int VARIANT_COUNT = 4;
  /**
   * The wild values are the registered defaults; method_56996 switches to the tamed pair while
   * method_6181 holds.
   */
  private static final double WILD_HEALTH = 12.0D;
  private static final double TAMED_HEALTH = 28.0D;
  private static final double WILD_ATTACK_DAMAGE = 5.0D;
  private static final double TAMED_ATTACK_DAMAGE = 6.0D;

  public DirewolfEntity(class_1299<? extends DirewolfEntity> entityType, class_1937 world) {
    super(entityType, world);
  }

  public static class_5132.class_5133 createDirewolfAttributes() {
    return class_1308.method_26828()
        .method_26868(class_5134.field_23716, WILD_HEALTH)
        .method_26868(class_5134.field_23719, 0.36D)
        .method_26868(class_5134.field_23721, WILD_ATTACK_DAMAGE)
        .method_26868(class_5134.field_23717, 24.0D);
  }

  /**
   * Uses the spawn check of class_1429 with no extra rules.
   */
  public static boolean canSpawn(class_1299<DirewolfEntity> entityType, class_5425 world, class_3730 spawnReason, class_2338 pos, class_5819 random) {
    return class_1429.method_20663(entityType, world, spawnReason, pos, random);
  }

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    super.method_5693(builder);
    builder.method_56912(VARIANT, 1);
  }

  @Override
  public class_1269 method_5992(class_1657 player, class_1268 hand) {
    class_1799 stack = player.method_5998(hand);

    // Catches only untamed direwolves offered field_8606 by a player who fails the Stark check.
    // The message is sent on the server only, and field_5812 is returned on both sides, so the
    // parent's handling never runs for them.
    if (!this.method_6181() && stack.method_31574(class_1802.field_8606) && !isOriginHouseStark(player)) {
      if (!this.method_37908().field_9236) {
        // Sent with the flag true rather than as a normal chat line.
        player.method_7353(class_2561.method_43470("Only those of House Stark can tame a direwolf.").method_27692(class_124.field_1080), true);
      }
      return class_1269.field_5812;
    }

    return super.method_5992(player, hand);
  }

  @Override
  public void method_6173(boolean tamed, boolean updateAttributes) {
    super.method_6173(tamed, updateAttributes);
    // Base values are reapplied only when the caller asks for an attribute update.
    if (updateAttributes) {
      this.method_56996();
    }
  }

  /**
   * Tamed gives 28 health and 6 attack damage, wild gives 12 and 5. An attribute instance that is
   * missing is skipped rather than failing.
   */
  protected void method_56996() {
    this.setBaseAttribute(class_5134.field_23716, this.method_6181() ? TAMED_HEALTH : WILD_HEALTH);
    this.setBaseAttribute(class_5134.field_23721, this.method_6181() ? TAMED_ATTACK_DAMAGE : WILD_ATTACK_DAMAGE);
  }

  private void setBaseAttribute(class_6880<class_1320> attribute, double value) {
    class_1324 instance = this.method_5996(attribute);
    if (instance != null) {
      instance.method_6192(value);
    }
  }

  @Override
  public boolean method_6474(class_1429 other) {
    // Breeding also needs the partner to be a DirewolfEntity, on top of the parent's checks.
    return other instanceof DirewolfEntity && super.method_6474(other);
  }

  @Nullable
  public DirewolfEntity createChild(class_3218 world, class_1296 entity) {
    DirewolfEntity child = GotEntities.DIREWOLF.method_5883(world);
    if (child != null) {
      // A coin flip keeps this parent's variant, otherwise the partner's is used; a partner that
      // is not a DirewolfEntity always gives this parent's variant.
      child.setDirewolfVariant(this.field_5974.method_43056() || !(entity instanceof DirewolfEntity other) ? this.getDirewolfVariant() : other.getDirewolfVariant());
      // Only this parent's tamed state counts: the child takes its owner and is tamed with the
      // update, so it starts with the tamed base values.
      if (this.method_6181()) {
        child.method_6174(this.method_6139());
        child.method_6173(true, true);
      }
    }
    return child;
  }

  @Override
  public void method_5652(class_2487 nbt) {
    super.method_5652(nbt);
    nbt.method_10569(VARIANT_KEY, this.getDirewolfVariant());
  }

  @Override
  public void method_5749(class_2487 nbt) {
    super.method_5749(nbt);
    // The variant is replaced only when it was saved.
    if (nbt.method_10545(VARIANT_KEY)) {
      this.setDirewolfVariant(nbt.method_10550(VARIANT_KEY));
    }
    // Runs after the parent has loaded, so a saved tamed wolf gets the tamed base values back.
    this.method_56996();
  }

  @Nullable
  @Override
  public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
    // method_43048(4) gives 0..3, so spawns get a variant of 1..4.
    this.setDirewolfVariant(randomVariant(world.method_8409()));
    return super.method_5943(world, difficulty, spawnReason, entityData);
  }

  public int getDirewolfVariant() {
    return class_3532.method_15340(this.field_6011.method_12789(VARIANT), 1, VARIANT_COUNT);
  }

  public void setDirewolfVariant(int variant) {
    this.field_6011.method_12778(VARIANT, class_3532.method_15340(variant, 1, VARIANT_COUNT));
  }

  private static int randomVariant(class_5819 random) {
    return 1 + random.method_43048(VARIANT_COUNT);
  }

  /**
   * Uses the original origin option when it is non-blank and checks the current selection only
   * when it is null or blank. So an original of "mod:the_north_stark" passes even after the player
   * picks something else, and players without a character holder always fail.
   */
  private static boolean isOriginHouseStark(class_1657 player) {
    if (player instanceof PlayerCharacterHolder holder) {
      PlayerCharacterProfile profile = holder.got$getCharacterProfile();
      String originOptionId = profile.getOriginalSelectedOptionId();
      if (originOptionId != null && !originOptionId.isBlank()) {
        return isStarkOption(originOptionId);
      }
      return isStarkOption(profile.getSelectedOptionId());
    }
    return false;
  }

  /**
   * Null or blank ids fail. For example, "mod:the_north_stark" and "the_north_stark" both match,
   * while "the_north_stark_2" does not.
   */
  private static boolean isStarkOption(String optionId) {
    if (optionId == null || optionId.isBlank()) {
      return false;
    }

    int separator = optionId.indexOf(':');
    String path = separator >= 0 ? optionId.substring(separator + 1) : optionId;
    return STARK_OPTION_ID.equals(path);
  }

  @Nullable
  public class_1493 method_6717(class_3218 world, class_1296 entity) {
    return this.createChild(world, entity);
  }

  @Nullable
  public class_1296 method_5613(class_3218 world, class_1296 entity) {
    return this.createChild(world, entity);
  }
}
