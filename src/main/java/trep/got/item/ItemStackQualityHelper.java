/*
 * Gives each eligible item stack a quality tier, kept as a string under "Quality" in its custom
 * data, and derives a lore line, durability and attribute modifiers from that tier. synchronize is
 * the entry point: it reads or creates the tier in the given component map, then rewrites the tier
 * lore line, rescales max damage and damage, and rebuilds attribute modifiers, in that order.
 * Quality modifiers use fixed ids in the "agob" namespace, so each call can strip them and add
 * them again without stacking. getQuality, getRangedSpeedMultiplier and setQuality read or write
 * the tier directly on a stack.
 */
package trep.got.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1766;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1819;
import net.minecraft.class_1829;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.class_9335;
import net.minecraft.class_9362;

public final class ItemStackQualityHelper {
   private static final String QUALITY_KEY = "Quality";
   private static final String TIER_PREFIX = "Tier: ";
   private static final class_2583 TIER_STYLE;
   private static final class_2960 QUALITY_ATTACK_DAMAGE_MODIFIER_ID;
   private static final class_2960 QUALITY_ATTACK_SPEED_MODIFIER_ID;
   private static final class_2960 QUALITY_ENTITY_RANGE_MODIFIER_ID;
   private static final class_2960 QUALITY_BLOCK_RANGE_MODIFIER_ID;

   private ItemStackQualityHelper() {
   }

   /**
    * Does nothing for empty stacks or items that fail isApplicable. All writes go into components.
    * Max damage is computed from the value in stack.method_58658() rather than from components, so
    * calling again with the same tier gives the same max damage instead of compounding.
    */
   public static void synchronize(class_1799 stack, class_9335 components) {
      if (!stack.method_7960()) {
         if (isApplicable(stack.method_7909())) {
            Quality quality = getOrCreateQuality(components);
            synchronizeLore(stack, components, quality);
            synchronizeDurability(stack, components, quality);
            synchronizeAttributes(stack, components, quality);
         }
      }
   }

   /**
    * A stack with empty custom data counts as DECENT. fromString also maps a missing or unknown
    * "Quality" string to DECENT, so this never returns null.
    */
   public static Quality getQuality(class_1799 stack) {
      class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
      if (customData.method_57458()) {
         return ItemStackQualityHelper.Quality.DECENT;
      } else {
         return ItemStackQualityHelper.Quality.fromString(customData.method_57461().method_10558("Quality"));
      }
   }

   /**
    * Adds 5% per durability step, so LEGENDARY (3 steps) gives 1.15 and TERRIBLE (-2) gives 0.9.
    * Ineligible items always get 1.0.
    */
   public static float getRangedSpeedMultiplier(class_1799 stack) {
      if (!isApplicable(stack.method_7909())) {
         return 1.0F;
      } else {
         Quality quality = getQuality(stack);
         return 1.0F + (float)quality.durabilitySteps() * 0.05F;
      }
   }

   public static boolean isQualityApplicable(class_1799 stack) {
      return stack != null && !stack.method_7960() && isApplicable(stack.method_7909());
   }

   /**
    * Ignored for a null quality or a stack that does not qualify. Only the "Quality" key changes;
    * lore, durability and attributes follow only after synchronize runs on the stack.
    */
   public static void setQuality(class_1799 stack, Quality quality) {
      if (isQualityApplicable(stack) && quality != null) {
         class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
         class_2487 customNbt = customData.method_57461();
         customNbt.method_10582("Quality", quality.id());
         stack.method_57379(class_9334.field_49628, class_9279.method_57456(customNbt));
      }
   }

   /**
    * Only these item classes get a tier. Any other item is left untouched by synchronize and gets
    * a multiplier of 1.0.
    */
   private static boolean isApplicable(class_1792 item) {
      return item instanceof class_1738 || item instanceof class_1829 || item instanceof class_9362 || item instanceof class_1766 || item instanceof SpearItem || item instanceof BlacksmithHammerItem || item instanceof class_1811 || item instanceof class_1819 || item instanceof VariantShieldItem;
   }

   /**
    * The tier is written back when the key is absent or the stored text does not lowercase to the
    * resolved id. "GOOD" lowercases to "good" and is left as is; " good " resolves to GOOD but
    * differs after lowercasing, so it is rewritten; "shiny" resolves to DECENT and is replaced
    * with "decent".
    */
   private static Quality getOrCreateQuality(class_9335 components) {
      class_9279 customData = components.method_57830(class_9334.field_49628, class_9279.field_49302);
      class_2487 customNbt = customData.method_57461();
      Quality quality = ItemStackQualityHelper.Quality.fromString(customNbt.method_10558("Quality"));
      // Store the canonical id when it is missing or not written in canonical form
      if (!customNbt.method_10545("Quality") || !quality.id().equals(customNbt.method_10558("Quality").toLowerCase(Locale.ROOT))) {
         customNbt.method_10582("Quality", quality.id());
         components.method_57938(class_9334.field_49628, class_9279.method_57456(customNbt));
      }

      return quality;
   }

   /**
    * Puts the tier line first and drops every existing line whose text starts with "Tier: ", so a
    * repeated call or a tier change replaces the line instead of adding another. Any other lore
    * line that starts with "Tier: " is dropped too. The remaining lines keep their order.
    */
   private static void synchronizeLore(class_1799 stack, class_9335 components, Quality quality) {
      class_9290 currentLore = components.method_57830(class_9334.field_49632, class_9290.field_49340);
      List<class_2561> mergedLore = new ArrayList(currentLore.comp_2400().size() + 1);
      mergedLore.add(tierLine(quality));
      Iterator loreIterator = currentLore.comp_2400().iterator();

      while(loreIterator.hasNext()) {
         class_2561 line = (class_2561)loreIterator.next();
         if (!line.getString().startsWith("Tier: ")) {
            mergedLore.add(line);
         }
      }

      components.method_57938(class_9334.field_49632, new class_9290(List.copyOf(mergedLore)));
   }

   /**
    * Items whose base max damage is 0 or missing are skipped. Max damage becomes base × (1 + 0.1 ×
    * steps), and at least 1. Damage is rescaled to keep the same worn fraction: with base 250 and
    * GOOD, max becomes 275, and damage 100 out of 250 becomes round(100 / 250 × 275) = 110.
    */
   private static void synchronizeDurability(class_1799 stack, class_9335 components, Quality quality) {
      int baseMaxDamage = stack.method_58658().method_57830(class_9334.field_50072, 0);
      if (baseMaxDamage <= 0) {
         return;
      }

      // When components has no max damage yet, the base value stands in, so the first call treats
      // the current fraction as relative to the base.
      int currentMaxDamage = components.method_57830(class_9334.field_50072, baseMaxDamage);
      int currentDamage = components.method_57830(class_9334.field_49629, 0);
      int adjustedMaxDamage = Math.max(1, Math.round((float)baseMaxDamage * (1.0F + (float)quality.durabilitySteps() * 0.1F)));
      // A current max of 0 or less would divide by zero, so in that case damage is carried over
      // unscaled.
      int adjustedDamage = currentMaxDamage > 0 ? Math.round((float)currentDamage / (float)currentMaxDamage * (float)adjustedMaxDamage) : currentDamage;
      components.method_57938(class_9334.field_50072, adjustedMaxDamage);
      // Clamped into 0..adjustedMaxDamage, so a lower max after a tier drop cannot leave damage
      // above it.
      components.method_57938(class_9334.field_49629, Math.max(0, Math.min(adjustedDamage, adjustedMaxDamage)));
   }

   /**
    * Armor gets a fresh list with its armor value from method_7687() plus powerBonus, so armor 6
    * at GOOD becomes 6.5. Toughness and knockback resistance are added unchanged and only when
    * nonzero. Other items keep their base modifiers, with quality entries stripped, and get
    * quality entries appended according to their weapon kind.
    */
   private static void synchronizeAttributes(class_1799 stack, class_9335 components, Quality quality) {
      class_1792 item = stack.method_7909();
      if (item instanceof class_1738) {
         class_1738 armorItem = (class_1738)item;
         class_9274 slot = class_9274.method_59524(armorItem.method_7685());
         List<class_9285.class_9287> armorModifiers = new ArrayList();
         armorModifiers.add(new class_9285.class_9287(class_5134.field_23724, new class_1322(qualityArmorModifierId(slot), armorItem.method_7687() + quality.powerBonus(), class_1322.class_1323.field_6328), slot));
         if (armorItem.method_26353() != 0.0F) {
            armorModifiers.add(new class_9285.class_9287(class_5134.field_23725, new class_1322(qualityArmorToughnessModifierId(slot), (double)armorItem.method_26353(), class_1322.class_1323.field_6328), slot));
         }

         float knockbackResistance = armorItem.method_7686().comp_349().comp_2304();
         if (knockbackResistance != 0.0F) {
            armorModifiers.add(new class_9285.class_9287(class_5134.field_23718, new class_1322(qualityArmorKnockbackModifierId(slot), (double)knockbackResistance, class_1322.class_1323.field_6328), slot));
         }

         // Replaces the whole modifier component, so any other modifier already on an armor stack
         // is discarded.
         components.method_57938(class_9334.field_49636, new class_9285(List.copyOf(armorModifiers), true));
      } else {
         class_9285 baseComponent = getBaseAttributeModifiers(stack, components);
         List<class_9285.class_9287> modifiers = new ArrayList(baseComponent.comp_2393());
         boolean changed = false;
         // Attack damage gets powerBonus and attack speed gets 0.1 per step: PERFECT adds 1.0 and
         // 0.2, BAD adds -1.0 and -0.1.
         if (isMainHandWeapon(item)) {
            modifiers.add(new class_9285.class_9287(class_5134.field_23721, new class_1322(QUALITY_ATTACK_DAMAGE_MODIFIER_ID, quality.powerBonus(), class_1322.class_1323.field_6328), class_9274.field_49217));
            modifiers.add(new class_9285.class_9287(class_5134.field_23723, new class_1322(QUALITY_ATTACK_SPEED_MODIFIER_ID, quality.attackSpeedBonus(), class_1322.class_1323.field_6328), class_9274.field_49217));
            changed = true;
         }

         // Entity range is 0.15 per step, so LEGENDARY adds 0.45.
         if (item instanceof class_1829 || item instanceof SpearItem) {
            modifiers.add(new class_9285.class_9287(class_5134.field_47759, new class_1322(QUALITY_ENTITY_RANGE_MODIFIER_ID, quality.entityRangeBonus(), class_1322.class_1323.field_6328), class_9274.field_49217));
            changed = true;
         }

         // Block range is 0.1 per step and is given only to class_1766 items.
         if (item instanceof class_1766) {
            modifiers.add(new class_9285.class_9287(class_5134.field_47758, new class_1322(QUALITY_BLOCK_RANGE_MODIFIER_ID, quality.blockRangeBonus(), class_1322.class_1323.field_6328), class_9274.field_49217));
            changed = true;
         }

         // Writing is skipped only when nothing was added and the base list is empty, so such
         // items keep their component as it was.
         if (changed || !baseComponent.comp_2393().isEmpty()) {
            components.method_57938(class_9334.field_49636, new class_9285(List.copyOf(modifiers), true));
         }

      }
   }

   /**
    * Uses the item's own default from method_7844() when the stack's default component has no
    * entries.
    */
   private static class_9285 getDefaultAttributeModifiers(class_1799 stack) {
      class_9285 defaultModifiers = stack.method_58658().method_57830(class_9334.field_49636, class_9285.field_49326);
      return !defaultModifiers.comp_2393().isEmpty() ? defaultModifiers : stack.method_7909().method_7844();
   }

   /**
    * Drops quality entries from the current modifiers and keeps the rest, with the current
    * comp_2394() flag. If nothing remains, the item defaults are used instead, so a list that held
    * only quality entries is rebuilt from the defaults rather than left empty.
    */
   private static class_9285 getBaseAttributeModifiers(class_1799 stack, class_9335 components) {
      class_9285 current = components.method_57830(class_9334.field_49636, class_9285.field_49326);
      List<class_9285.class_9287> filtered = current.comp_2393().stream().filter((entry) -> {
         return !isQualityModifier(entry.comp_2396().comp_2447());
      }).toList();
      if (!filtered.isEmpty()) {
         return new class_9285(filtered, current.comp_2394());
      } else {
         return getDefaultAttributeModifiers(stack);
      }
   }

   private static boolean isMainHandWeapon(class_1792 item) {
      return item instanceof class_1829 || item instanceof class_1766 || item instanceof SpearItem || item instanceof BlacksmithHammerItem;
   }

   /**
    * The armor check matches the "quality_armor_" prefix within "agob", which also covers the
    * toughness and knockback ids built below.
    */
   private static boolean isQualityModifier(class_2960 id) {
      return id.equals(QUALITY_ATTACK_DAMAGE_MODIFIER_ID) || id.equals(QUALITY_ATTACK_SPEED_MODIFIER_ID) || id.method_12836().equals("agob") && id.method_12832().startsWith("quality_armor_") || id.equals(QUALITY_ENTITY_RANGE_MODIFIER_ID) || id.equals(QUALITY_BLOCK_RANGE_MODIFIER_ID);
   }

   /**
    * Gives one id per slot, "quality_armor_" followed by the slot name, so armor pieces worn in
    * different slots do not share an id.
    */
   private static class_2960 qualityArmorModifierId(class_9274 slot) {
      return class_2960.method_60655("agob", "quality_armor_" + slot.method_15434());
   }

   private static class_2960 qualityArmorToughnessModifierId(class_9274 slot) {
      return class_2960.method_60655("agob", "quality_armor_toughness_" + slot.method_15434());
   }

   private static class_2960 qualityArmorKnockbackModifierId(class_9274 slot) {
      return class_2960.method_60655("agob", "quality_armor_knockback_" + slot.method_15434());
   }

   /**
    * The prefix must stay identical to the one synchronizeLore filters on, or old tier lines would
    * pile up in the lore.
    */
   private static class_2561 tierLine(Quality quality) {
      return class_2561.method_43470("Tier: " + quality.displayName()).method_10862(TIER_STYLE);
   }

   static {
      TIER_STYLE = class_2583.field_24360.method_10977(class_124.field_1080).method_10978(false);
      QUALITY_ATTACK_DAMAGE_MODIFIER_ID = class_2960.method_60655("agob", "quality_attack_damage");
      QUALITY_ATTACK_SPEED_MODIFIER_ID = class_2960.method_60655("agob", "quality_attack_speed");
      QUALITY_ENTITY_RANGE_MODIFIER_ID = class_2960.method_60655("agob", "quality_entity_range");
      QUALITY_BLOCK_RANGE_MODIFIER_ID = class_2960.method_60655("agob", "quality_block_range");
   }

   /**
    * durabilitySteps scales durability (10% per step), ranged speed (5%), attack speed (0.1),
    * entity range (0.15) and block range (0.1). powerBonus is added to attack damage and to the
    * armor value. DECENT has 0 for both and is the fallback everywhere.
    */
   public static enum Quality {
      TERRIBLE("terrible", "Terrible", -2, -1.5),
      BAD("bad", "Bad", -1, -1.0),
      DECENT("decent", "Decent", 0, 0.0),
      GOOD("good", "Good", 1, 0.5),
      PERFECT("perfect", "Perfect", 2, 1.0),
      LEGENDARY("legendary", "Legendary", 3, 1.5);

      private final String id;
      private final String displayName;
      private final int durabilitySteps;
      private final double powerBonus;

      private Quality(String id, String displayName, int durabilitySteps, double powerBonus) {
         this.id = id;
         this.displayName = displayName;
         this.durabilitySteps = durabilitySteps;
         this.powerBonus = powerBonus;
      }

      public String id() {
         return this.id;
      }

      public String displayName() {
         return this.displayName;
      }

      public int durabilitySteps() {
         return this.durabilitySteps;
      }

      public double powerBonus() {
         return this.powerBonus;
      }

      public double attackSpeedBonus() {
         return (double)this.durabilitySteps * 0.1D;
      }

      public double entityRangeBonus() {
         return (double)this.durabilitySteps * 0.15D;
      }

      public double blockRangeBonus() {
         return (double)this.durabilitySteps * 0.1D;
      }

      /**
       * Trims and lowercases before comparing with ids, so " Good " resolves to GOOD. Null and
       * unknown values give DECENT.
       */
      public static Quality fromString(String value) {
         if (value != null) {
            String normalized = value.trim().toLowerCase(Locale.ROOT);
            Quality[] qualities = values();
            int count = qualities.length;

            for(int i = 0; i < count; ++i) {
               Quality quality = qualities[i];
               if (quality.id.equals(normalized)) {
                  return quality;
               }
            }
         }

         return ItemStackQualityHelper.Quality.DECENT;
      }
   }
}
