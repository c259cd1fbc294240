/*
 * Creates the mod's items and registers each one as a side effect of this class's static field
 * initializers. Every field goes through register, which puts the item in the
 * class_7923.field_41178 registry under the agob namespace and returns it with the exact type
 * passed in. Three anonymous class_1832 materials are declared first because the weapon fields
 * below take them as arguments. The private tier tables at the end choose per-material spear,
 * halberd and mace numbers by comparing the material with == against those instances and
 * class_1834 constants. Calling initialize forces this registration to run first, then initializes
 * the armor materials and hooks four Fabric ItemGroupEvents listeners that add the items to item
 * groups.
 */
package trep.got.registry;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1743;
import net.minecraft.class_1745;
import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1798;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1821;
import net.minecraft.class_1829;
import net.minecraft.class_1832;
import net.minecraft.class_1834;
import net.minecraft.class_1856;
import net.minecraft.class_1893;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_4174;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import trep.got.block.CupBlock;
import trep.got.item.BlacksmithHammerItem;
import trep.got.item.BrewItem;
import trep.got.item.CartItem;
import trep.got.item.CatapultItem;
import trep.got.item.ClothingFabricItem;
import trep.got.item.CupItem;
import trep.got.item.CustomMeleeWeaponItem;
import trep.got.item.GateMechanismItem;
import trep.got.item.GuidebookItem;
import trep.got.item.JournalItem;
import trep.got.item.LongbowItem;
import trep.got.item.RuneFragmentItem;
import trep.got.item.RuneItem;
import trep.got.item.ScorpionCrossbowItem;
import trep.got.item.SealedLetterItem;
import trep.got.item.ShipItem;
import trep.got.item.ShipmentItem;
import trep.got.item.SpearItem;
import trep.got.item.TentItem;
import trep.got.item.TwoHorseCartItem;
import trep.got.item.VariantMaceItem;
import trep.got.item.VariantShieldItem;
import trep.got.item.WorldMapItem;

/**
 * Holds only static members and has a private constructor, so it is never instantiated. Its state
 * is the public item fields, which are fixed once class initialization finishes.
 */
public final class GotItems {
  /**
   * This material, STEEL_TOOL_MATERIAL and VALYRIAN_STEEL_TOOL_MATERIAL are each a single shared
   * instance. The tier tables compare materials by identity, so a second object with the same
   * values would not match any branch and would get the final else values instead.
   */
  private static final class_1832 COPPER_TOOL_MATERIAL = new class_1832() {
    // createKnife and createMace pass this value to method_7895. Copper knives and maces therefore
    // get 190 there.
    public int method_8025() {
      return 190;
    }

    public float method_8027() {
      return 5.0F;
    }

    public float method_8028() {
      return 1.0F;
    }

    // Uses class_3481.field_49928, while the steel and Valyrian materials share
    // class_3481.field_49927.
    public class_6862<class_2248> method_58419() {
      return class_3481.field_49928;
    }

    public int method_8026() {
      return 13;
    }

    // Builds a new class_1856 from class_1802.field_27022 each time it is called. Unlike the steel
    // materials, it does not depend on any item in this class.
    public class_1856 method_8023() {
      return class_1856.method_8091(new class_1935[] { class_1802.field_27022 });
    }
  };
  /**
   * Its numbers (1561, 8.0F, 3.0F, 10) are used by the steel sword, tools, knife, greataxe,
   * warhammer, mace, spear and halberd. Changing any of them affects all of those items.
   */
  private static final class_1832 STEEL_TOOL_MATERIAL = new class_1832() {
    public int method_8025() {
      return 1561;
    }

    public float method_8027() {
      return 8.0F;
    }

    public float method_8028() {
      return 3.0F;
    }

    public class_6862<class_2248> method_58419() {
      return class_3481.field_49927;
    }

    public int method_8026() {
      return 10;
    }

    // Reads GotItems.STEEL_INGOT when the method runs, not when the material is built. STEEL_INGOT
    // is declared much further down, so a call made before class initialization reaches that field
    // would see null. Calls made after initialization see the registered ingot.
    public class_1856 method_8023() {
      return class_1856.method_8091(new class_1935[] { GotItems.STEEL_INGOT });
    }
  };
  /**
   * Only the swords near the top of this class are built from this material. Its tier-table
   * branches still return values for any spear, halberd or mace that gets created from it.
   */
  private static final class_1832 VALYRIAN_STEEL_TOOL_MATERIAL = new class_1832() {
    public int method_8025() {
      return 3122;
    }

    public float method_8027() {
      return 9.0F;
    }

    public float method_8028() {
      return 4.5F;
    }

    public class_6862<class_2248> method_58419() {
      return class_3481.field_49927;
    }

    public int method_8026() {
      return 10;
    }

    public class_1856 method_8023() {
      // Reads VALYRIAN_STEEL_INGOT at call time. That field is declared just below, so it is set
      // long before any later initializer runs.
      return class_1856.method_8091(new class_1935[] { GotItems.VALYRIAN_STEEL_INGOT });
    }
  };

  public static final class_1792 VALYRIAN_STEEL_INGOT = register("valyrian_steel_ingot",
      new class_1792(new class_1792.class_1793()));

  /**
   * Built with CustomMeleeWeaponItem, which takes the same argument shape as createKnife
   * (material, three floats, settings). Here the floats are 3.5F, -3.4F and 3.0F, against 1.0F,
   * -1.8F and 2.5F for knives.
   */
  public static final class_1792 ICE_SWORD = register("ice_sword",
      new CustomMeleeWeaponItem(VALYRIAN_STEEL_TOOL_MATERIAL, 3.5F, -3.4F, 3.0F,
          new class_1792.class_1793()));
  /**
   * These six swords and the copper and steel swords share one shape: class_1829 settings built by
   * class_1829.method_57394(material, 3, -2.4F). Only the material differs between them, so this
   * group all reads VALYRIAN_STEEL_TOOL_MATERIAL's values.
   */
  public static final class_1792 OATHKEEPER = register("oathkeeper",
      new class_1829(VALYRIAN_STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(VALYRIAN_STEEL_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 BLACKFYRE = register("blackfyre",
      new class_1829(VALYRIAN_STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(VALYRIAN_STEEL_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 LONGCLAW = register("longclaw",
      new class_1829(VALYRIAN_STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(VALYRIAN_STEEL_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 WIDOWSWAIL = register("widowswail",
      new class_1829(VALYRIAN_STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(VALYRIAN_STEEL_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 HEARTSBANE = register("heartsbane",
      new class_1829(VALYRIAN_STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(VALYRIAN_STEEL_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 DARKSISTER = register("darksister",
      new class_1829(VALYRIAN_STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(VALYRIAN_STEEL_TOOL_MATERIAL, 3, -2.4F))));

  /**
   * Writing class_1738 inline with method_7889(1) settings gives the same settings registerArmor
   * builds, so the two styles are interchangeable. The four pieces differ only in their
   * class_1738.class_8051 constant: field_41934, field_41935, field_41936 and field_41937, in
   * helmet-to-boots field order.
   */
  public static final class_1738 LANNISTER_HELMET = register("lannister_helmet",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 LANNISTER_CHESTPLATE = register("lannister_chestplate",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 LANNISTER_LEGGINGS = register("lannister_leggings",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 LANNISTER_BOOTS = register("lannister_boots",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));

  /**
   * The Clegane pieces use GotArmorMaterials.LANNISTER, so they share every material value with
   * the Lannister set. Only their registry paths differ.
   */
  public static final class_1738 CLEGANE_HELMET = register("clegane_helmet",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 CLEGANE_CHESTPLATE = register("clegane_chestplate",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 CLEGANE_LEGGINGS = register("clegane_leggings",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 CLEGANE_BOOTS = register("clegane_boots",
      new class_1738(GotArmorMaterials.LANNISTER, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));

  /**
   * Uses registerArmor, which builds the same class_1738 as the inline form above. This set also
   * reads GotArmorMaterials.LANNISTER.
   */
  public static final class_1738 MARBRAND_HELMET = registerArmor("marbrand_helmet", GotArmorMaterials.LANNISTER,
      class_1738.class_8051.field_41934);
  public static final class_1738 MARBRAND_CHESTPLATE = registerArmor("marbrand_chestplate", GotArmorMaterials.LANNISTER,
      class_1738.class_8051.field_41935);
  public static final class_1738 MARBRAND_LEGGINGS = registerArmor("marbrand_leggings", GotArmorMaterials.LANNISTER,
      class_1738.class_8051.field_41936);
  public static final class_1738 MARBRAND_BOOTS = registerArmor("marbrand_boots", GotArmorMaterials.LANNISTER,
      class_1738.class_8051.field_41937);

  /**
   * The plate items are plain class_1792 with default settings. ARRYN_PLATE is declared here, but
   * the order in which items show up in a group comes from the listener calls in initialize, not
   * from declaration order.
   */
  public static final class_1792 LANNISTER_PLATE = register("lannister_plate", new class_1792(new class_1792.class_1793()));
  public static final class_1792 MARBRAND_PLATE = register("marbrand_plate", new class_1792(new class_1792.class_1793()));
  public static final class_1792 ARRYN_PLATE = register("arryn_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 MARTELL_HELMET = register("martell_helmet",
      new class_1738(GotArmorMaterials.MARTELL, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 MARTELL_CHESTPLATE = register("martell_chestplate",
      new class_1738(GotArmorMaterials.MARTELL, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 MARTELL_LEGGINGS = register("martell_leggings",
      new class_1738(GotArmorMaterials.MARTELL, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 MARTELL_BOOTS = register("martell_boots",
      new class_1738(GotArmorMaterials.MARTELL, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 MARTELL_PLATE = register("martell_plate", new class_1792(new class_1792.class_1793()));

  /**
   * Dayne and, below, Yronwood both reuse GotArmorMaterials.MARTELL. Each set has its own plate
   * item.
   */
  public static final class_1738 DAYNE_HELMET = registerArmor("dayne_helmet", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41934);
  public static final class_1738 DAYNE_CHESTPLATE = registerArmor("dayne_chestplate", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41935);
  public static final class_1738 DAYNE_LEGGINGS = registerArmor("dayne_leggings", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41936);
  public static final class_1738 DAYNE_BOOTS = registerArmor("dayne_boots", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41937);
  public static final class_1792 DAYNE_PLATE = register("dayne_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 YRONWOOD_HELMET = registerArmor("yronwood_helmet", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41934);
  public static final class_1738 YRONWOOD_CHESTPLATE = registerArmor("yronwood_chestplate", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41935);
  public static final class_1738 YRONWOOD_LEGGINGS = registerArmor("yronwood_leggings", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41936);
  public static final class_1738 YRONWOOD_BOOTS = registerArmor("yronwood_boots", GotArmorMaterials.MARTELL,
      class_1738.class_8051.field_41937);
  public static final class_1792 YRONWOOD_PLATE = register("yronwood_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 ARRYN_HELMET = register("arryn_helmet",
      new class_1738(GotArmorMaterials.ARRYN, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 ARRYN_CHESTPLATE = register("arryn_chestplate",
      new class_1738(GotArmorMaterials.ARRYN, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 ARRYN_LEGGINGS = register("arryn_leggings",
      new class_1738(GotArmorMaterials.ARRYN, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 ARRYN_BOOTS = register("arryn_boots",
      new class_1738(GotArmorMaterials.ARRYN, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));

  /**
   * BARATHEON_HELMET and BARATHEON_STAG_HELMET both use field_41934, so the Baratheon set has two
   * items for that slot that share one material.
   */
  public static final class_1738 BARATHEON_HELMET = register("baratheon_helmet",
      new class_1738(GotArmorMaterials.BARATHEON, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 BARATHEON_STAG_HELMET = register("baratheon_stag_helmet",
      new class_1738(GotArmorMaterials.BARATHEON, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 BARATHEON_CHESTPLATE = register("baratheon_chestplate",
      new class_1738(GotArmorMaterials.BARATHEON, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 BARATHEON_LEGGINGS = register("baratheon_leggings",
      new class_1738(GotArmorMaterials.BARATHEON, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 BARATHEON_BOOTS = register("baratheon_boots",
      new class_1738(GotArmorMaterials.BARATHEON, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 BARATHEON_PLATE = register("baratheon_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 PYKE_HELMET = register("pyke_helmet",
      new class_1738(GotArmorMaterials.PYKE, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 PYKE_CHESTPLATE = register("pyke_chestplate",
      new class_1738(GotArmorMaterials.PYKE, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 PYKE_LEGGINGS = register("pyke_leggings",
      new class_1738(GotArmorMaterials.PYKE, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 PYKE_BOOTS = register("pyke_boots",
      new class_1738(GotArmorMaterials.PYKE, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 PYKE_PLATE = register("pyke_plate", new class_1792(new class_1792.class_1793()));

  /**
   * Harlaw reuses GotArmorMaterials.PYKE. In the same way, Hightower reuses TYRELL, Velaryon
   * reuses DRAGONSTONE, Blackwood reuses TULLY and Karstark reuses STARK.
   */
  public static final class_1738 HARLAW_HELMET = registerArmor("harlaw_helmet", GotArmorMaterials.PYKE,
      class_1738.class_8051.field_41934);
  public static final class_1738 HARLAW_CHESTPLATE = registerArmor("harlaw_chestplate", GotArmorMaterials.PYKE,
      class_1738.class_8051.field_41935);
  public static final class_1738 HARLAW_LEGGINGS = registerArmor("harlaw_leggings", GotArmorMaterials.PYKE,
      class_1738.class_8051.field_41936);
  public static final class_1738 HARLAW_BOOTS = registerArmor("harlaw_boots", GotArmorMaterials.PYKE,
      class_1738.class_8051.field_41937);
  public static final class_1792 HARLAW_PLATE = register("harlaw_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 TYRELL_HELMET = register("tyrell_helmet",
      new class_1738(GotArmorMaterials.TYRELL, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 TYRELL_CHESTPLATE = register("tyrell_chestplate",
      new class_1738(GotArmorMaterials.TYRELL, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 TYRELL_LEGGINGS = register("tyrell_leggings",
      new class_1738(GotArmorMaterials.TYRELL, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 TYRELL_BOOTS = register("tyrell_boots",
      new class_1738(GotArmorMaterials.TYRELL, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 TYRELL_PLATE = register("tyrell_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 HIGHTOWER_HELMET = registerArmor("hightower_helmet", GotArmorMaterials.TYRELL,
      class_1738.class_8051.field_41934);
  public static final class_1738 HIGHTOWER_CHESTPLATE = registerArmor("hightower_chestplate", GotArmorMaterials.TYRELL,
      class_1738.class_8051.field_41935);
  public static final class_1738 HIGHTOWER_LEGGINGS = registerArmor("hightower_leggings", GotArmorMaterials.TYRELL,
      class_1738.class_8051.field_41936);
  public static final class_1738 HIGHTOWER_BOOTS = registerArmor("hightower_boots", GotArmorMaterials.TYRELL,
      class_1738.class_8051.field_41937);
  public static final class_1792 HIGHTOWER_PLATE = register("hightower_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 DRAGONSTONE_HELMET = register("dragonstone_helmet",
      new class_1738(GotArmorMaterials.DRAGONSTONE, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 DRAGONSTONE_CHESTPLATE = register("dragonstone_chestplate",
      new class_1738(GotArmorMaterials.DRAGONSTONE, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 DRAGONSTONE_LEGGINGS = register("dragonstone_leggings",
      new class_1738(GotArmorMaterials.DRAGONSTONE, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 DRAGONSTONE_BOOTS = register("dragonstone_boots",
      new class_1738(GotArmorMaterials.DRAGONSTONE, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 DRAGONSTONE_PLATE = register("dragonstone_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 VELARYON_HELMET = registerArmor("velaryon_helmet", GotArmorMaterials.DRAGONSTONE,
      class_1738.class_8051.field_41934);
  public static final class_1738 VELARYON_CHESTPLATE = registerArmor("velaryon_chestplate", GotArmorMaterials.DRAGONSTONE,
      class_1738.class_8051.field_41935);
  public static final class_1738 VELARYON_LEGGINGS = registerArmor("velaryon_leggings", GotArmorMaterials.DRAGONSTONE,
      class_1738.class_8051.field_41936);
  public static final class_1738 VELARYON_BOOTS = registerArmor("velaryon_boots", GotArmorMaterials.DRAGONSTONE,
      class_1738.class_8051.field_41937);
  public static final class_1792 VELARYON_PLATE = register("velaryon_plate", new class_1792(new class_1792.class_1793()));

  /**
   * Reading GotBlocks.GATE_MECHANISM during this class's initialization makes the JVM initialize
   * GotBlocks first if it has not been initialized yet. GotBlocks, GotEntities and
   * GotArmorMaterials are all pulled in this way through the fields that reference them.
   */
  public static final class_1792 GATE_MECHANISM = register("gate_mechanism",
      new GateMechanismItem(GotBlocks.GATE_MECHANISM, new class_1792.class_1793()));

  /**
   * The Kingsguard, Goldcloak, Tully and Stark sets below are built with their own
   * GotArmorMaterials entries in the same inline style. Each set is followed by its plate item.
   */
  public static final class_1738 KINGSGUARD_HELMET = register("kingsguard_helmet",
      new class_1738(GotArmorMaterials.KINGSGUARD, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 KINGSGUARD_CHESTPLATE = register("kingsguard_chestplate",
      new class_1738(GotArmorMaterials.KINGSGUARD, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 KINGSGUARD_LEGGINGS = register("kingsguard_leggings",
      new class_1738(GotArmorMaterials.KINGSGUARD, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 KINGSGUARD_BOOTS = register("kingsguard_boots",
      new class_1738(GotArmorMaterials.KINGSGUARD, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 KINGSGUARD_PLATE = register("kingsguard_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 GOLDCLOAK_HELMET = register("goldcloak_helmet",
      new class_1738(GotArmorMaterials.GOLDCLOAK, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 GOLDCLOAK_CHESTPLATE = register("goldcloak_chestplate",
      new class_1738(GotArmorMaterials.GOLDCLOAK, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 GOLDCLOAK_LEGGINGS = register("goldcloak_leggings",
      new class_1738(GotArmorMaterials.GOLDCLOAK, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 GOLDCLOAK_BOOTS = register("goldcloak_boots",
      new class_1738(GotArmorMaterials.GOLDCLOAK, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 GOLDCLOAK_PLATE = register("goldcloak_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 TULLY_HELMET = register("tully_helmet",
      new class_1738(GotArmorMaterials.TULLY, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 TULLY_CHESTPLATE = register("tully_chestplate",
      new class_1738(GotArmorMaterials.TULLY, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 TULLY_LEGGINGS = register("tully_leggings",
      new class_1738(GotArmorMaterials.TULLY, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 TULLY_BOOTS = register("tully_boots",
      new class_1738(GotArmorMaterials.TULLY, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 TULLY_PLATE = register("tully_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 BLACKWOOD_HELMET = registerArmor("blackwood_helmet", GotArmorMaterials.TULLY,
      class_1738.class_8051.field_41934);
  public static final class_1738 BLACKWOOD_CHESTPLATE = registerArmor("blackwood_chestplate", GotArmorMaterials.TULLY,
      class_1738.class_8051.field_41935);
  public static final class_1738 BLACKWOOD_LEGGINGS = registerArmor("blackwood_leggings", GotArmorMaterials.TULLY,
      class_1738.class_8051.field_41936);
  public static final class_1738 BLACKWOOD_BOOTS = registerArmor("blackwood_boots", GotArmorMaterials.TULLY,
      class_1738.class_8051.field_41937);
  public static final class_1792 BLACKWOOD_PLATE = register("blackwood_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 STARK_HELMET = register("stark_helmet",
      new class_1738(GotArmorMaterials.STARK, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STARK_CHESTPLATE = register("stark_chestplate",
      new class_1738(GotArmorMaterials.STARK, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STARK_LEGGINGS = register("stark_leggings",
      new class_1738(GotArmorMaterials.STARK, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STARK_BOOTS = register("stark_boots",
      new class_1738(GotArmorMaterials.STARK, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 STARK_PLATE = register("stark_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 KARSTARK_HELMET = registerArmor("karstark_helmet", GotArmorMaterials.STARK,
      class_1738.class_8051.field_41934);
  public static final class_1738 KARSTARK_CHESTPLATE = registerArmor("karstark_chestplate", GotArmorMaterials.STARK,
      class_1738.class_8051.field_41935);
  public static final class_1738 KARSTARK_LEGGINGS = registerArmor("karstark_leggings", GotArmorMaterials.STARK,
      class_1738.class_8051.field_41936);
  public static final class_1738 KARSTARK_BOOTS = registerArmor("karstark_boots", GotArmorMaterials.STARK,
      class_1738.class_8051.field_41937);
  public static final class_1792 KARSTARK_PLATE = register("karstark_plate", new class_1792(new class_1792.class_1793()));

  /**
   * The Night's Watch and the sets that follow are built through registerArmor, each with its own
   * GotArmorMaterials entry.
   */
  public static final class_1738 THE_NIGHTS_WATCH_HELMET = registerArmor("the_nights_watch_helmet",
      GotArmorMaterials.THE_NIGHTS_WATCH, class_1738.class_8051.field_41934);
  public static final class_1738 THE_NIGHTS_WATCH_CHESTPLATE = registerArmor("the_nights_watch_chestplate",
      GotArmorMaterials.THE_NIGHTS_WATCH, class_1738.class_8051.field_41935);
  public static final class_1738 THE_NIGHTS_WATCH_LEGGINGS = registerArmor("the_nights_watch_leggings",
      GotArmorMaterials.THE_NIGHTS_WATCH, class_1738.class_8051.field_41936);
  public static final class_1738 THE_NIGHTS_WATCH_BOOTS = registerArmor("the_nights_watch_boots",
      GotArmorMaterials.THE_NIGHTS_WATCH, class_1738.class_8051.field_41937);
  public static final class_1792 THE_NIGHTS_WATCH_PLATE = register("the_nights_watch_plate",
      new class_1792(new class_1792.class_1793()));

  /**
   * The Wildling set registers four armor pieces and no plate item. Its group listener in
   * initialize lists no Wildling entries either.
   */
  public static final class_1738 WILDLING_HELMET = registerArmor("wildling_helmet", GotArmorMaterials.WILDLING,
      class_1738.class_8051.field_41934);
  public static final class_1738 WILDLING_CHESTPLATE = registerArmor("wildling_chestplate", GotArmorMaterials.WILDLING,
      class_1738.class_8051.field_41935);
  public static final class_1738 WILDLING_LEGGINGS = registerArmor("wildling_leggings", GotArmorMaterials.WILDLING,
      class_1738.class_8051.field_41936);
  public static final class_1738 WILDLING_BOOTS = registerArmor("wildling_boots", GotArmorMaterials.WILDLING,
      class_1738.class_8051.field_41937);

  public static final class_1738 TARGARYEN_HELMET = registerArmor("targaryen_helmet", GotArmorMaterials.TARGARYEN,
      class_1738.class_8051.field_41934);
  public static final class_1738 TARGARYEN_CHESTPLATE = registerArmor("targaryen_chestplate", GotArmorMaterials.TARGARYEN,
      class_1738.class_8051.field_41935);
  public static final class_1738 TARGARYEN_LEGGINGS = registerArmor("targaryen_leggings", GotArmorMaterials.TARGARYEN,
      class_1738.class_8051.field_41936);
  public static final class_1738 TARGARYEN_BOOTS = registerArmor("targaryen_boots", GotArmorMaterials.TARGARYEN,
      class_1738.class_8051.field_41937);
  public static final class_1792 TARGARYEN_PLATE = register("targaryen_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 BRAAVOS_HELMET = registerArmor("braavos_helmet", GotArmorMaterials.BRAAVOS,
      class_1738.class_8051.field_41934);
  public static final class_1738 BRAAVOS_CHESTPLATE = registerArmor("braavos_chestplate", GotArmorMaterials.BRAAVOS,
      class_1738.class_8051.field_41935);
  public static final class_1738 BRAAVOS_LEGGINGS = registerArmor("braavos_leggings", GotArmorMaterials.BRAAVOS,
      class_1738.class_8051.field_41936);
  public static final class_1738 BRAAVOS_BOOTS = registerArmor("braavos_boots", GotArmorMaterials.BRAAVOS,
      class_1738.class_8051.field_41937);
  public static final class_1792 BRAAVOS_PLATE = register("braavos_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 PENTOS_HELMET = registerArmor("pentos_helmet", GotArmorMaterials.PENTOS,
      class_1738.class_8051.field_41934);
  public static final class_1738 PENTOS_CHESTPLATE = registerArmor("pentos_chestplate", GotArmorMaterials.PENTOS,
      class_1738.class_8051.field_41935);
  public static final class_1738 PENTOS_LEGGINGS = registerArmor("pentos_leggings", GotArmorMaterials.PENTOS,
      class_1738.class_8051.field_41936);
  public static final class_1738 PENTOS_BOOTS = registerArmor("pentos_boots", GotArmorMaterials.PENTOS,
      class_1738.class_8051.field_41937);
  public static final class_1792 PENTOS_PLATE = register("pentos_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 VOLANTIS_HELMET = registerArmor("volantis_helmet", GotArmorMaterials.VOLANTIS,
      class_1738.class_8051.field_41934);
  public static final class_1738 VOLANTIS_CHESTPLATE = registerArmor("volantis_chestplate", GotArmorMaterials.VOLANTIS,
      class_1738.class_8051.field_41935);
  public static final class_1738 VOLANTIS_LEGGINGS = registerArmor("volantis_leggings", GotArmorMaterials.VOLANTIS,
      class_1738.class_8051.field_41936);
  public static final class_1738 VOLANTIS_BOOTS = registerArmor("volantis_boots", GotArmorMaterials.VOLANTIS,
      class_1738.class_8051.field_41937);
  public static final class_1792 VOLANTIS_PLATE = register("volantis_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 TYROSH_HELMET = registerArmor("tyrosh_helmet", GotArmorMaterials.TYROSH,
      class_1738.class_8051.field_41934);
  public static final class_1738 TYROSH_CHESTPLATE = registerArmor("tyrosh_chestplate", GotArmorMaterials.TYROSH,
      class_1738.class_8051.field_41935);
  public static final class_1738 TYROSH_LEGGINGS = registerArmor("tyrosh_leggings", GotArmorMaterials.TYROSH,
      class_1738.class_8051.field_41936);
  public static final class_1738 TYROSH_BOOTS = registerArmor("tyrosh_boots", GotArmorMaterials.TYROSH,
      class_1738.class_8051.field_41937);
  public static final class_1792 TYROSH_PLATE = register("tyrosh_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 MYR_HELMET = registerArmor("myr_helmet", GotArmorMaterials.MYR,
      class_1738.class_8051.field_41934);
  public static final class_1738 MYR_CHESTPLATE = registerArmor("myr_chestplate", GotArmorMaterials.MYR,
      class_1738.class_8051.field_41935);
  public static final class_1738 MYR_LEGGINGS = registerArmor("myr_leggings", GotArmorMaterials.MYR,
      class_1738.class_8051.field_41936);
  public static final class_1738 MYR_BOOTS = registerArmor("myr_boots", GotArmorMaterials.MYR,
      class_1738.class_8051.field_41937);
  public static final class_1792 MYR_PLATE = register("myr_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 BLACKFYRE_HELMET = registerArmor("blackfyre_helmet", GotArmorMaterials.BLACKFYRE,
      class_1738.class_8051.field_41934);
  public static final class_1738 BLACKFYRE_CHESTPLATE = registerArmor("blackfyre_chestplate", GotArmorMaterials.BLACKFYRE,
      class_1738.class_8051.field_41935);
  public static final class_1738 BLACKFYRE_LEGGINGS = registerArmor("blackfyre_leggings", GotArmorMaterials.BLACKFYRE,
      class_1738.class_8051.field_41936);
  public static final class_1738 BLACKFYRE_BOOTS = registerArmor("blackfyre_boots", GotArmorMaterials.BLACKFYRE,
      class_1738.class_8051.field_41937);
  public static final class_1792 BLACKFYRE_PLATE = register("blackfyre_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 GOLDEN_COMPANY_HELMET = registerArmor("golden_company_helmet",
      GotArmorMaterials.GOLDEN_COMPANY, class_1738.class_8051.field_41934);
  public static final class_1738 GOLDEN_COMPANY_CHESTPLATE = registerArmor("golden_company_chestplate",
      GotArmorMaterials.GOLDEN_COMPANY, class_1738.class_8051.field_41935);
  public static final class_1738 GOLDEN_COMPANY_LEGGINGS = registerArmor("golden_company_leggings",
      GotArmorMaterials.GOLDEN_COMPANY, class_1738.class_8051.field_41936);
  public static final class_1738 GOLDEN_COMPANY_BOOTS = registerArmor("golden_company_boots",
      GotArmorMaterials.GOLDEN_COMPANY, class_1738.class_8051.field_41937);
  public static final class_1792 GOLDEN_COMPANY_PLATE = register("golden_company_plate",
      new class_1792(new class_1792.class_1793()));

  public static final class_1738 MEEREEN_HELMET = registerArmor("meereen_helmet", GotArmorMaterials.MEEREEN,
      class_1738.class_8051.field_41934);
  public static final class_1738 MEEREEN_CHESTPLATE = registerArmor("meereen_chestplate", GotArmorMaterials.MEEREEN,
      class_1738.class_8051.field_41935);
  public static final class_1738 MEEREEN_LEGGINGS = registerArmor("meereen_leggings", GotArmorMaterials.MEEREEN,
      class_1738.class_8051.field_41936);
  public static final class_1738 MEEREEN_BOOTS = registerArmor("meereen_boots", GotArmorMaterials.MEEREEN,
      class_1738.class_8051.field_41937);
  public static final class_1792 MEEREEN_PLATE = register("meereen_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 YUNKAI_HELMET = registerArmor("yunkai_helmet", GotArmorMaterials.YUNKAI,
      class_1738.class_8051.field_41934);
  public static final class_1738 YUNKAI_CHESTPLATE = registerArmor("yunkai_chestplate", GotArmorMaterials.YUNKAI,
      class_1738.class_8051.field_41935);
  public static final class_1738 YUNKAI_LEGGINGS = registerArmor("yunkai_leggings", GotArmorMaterials.YUNKAI,
      class_1738.class_8051.field_41936);
  public static final class_1738 YUNKAI_BOOTS = registerArmor("yunkai_boots", GotArmorMaterials.YUNKAI,
      class_1738.class_8051.field_41937);
  public static final class_1792 YUNKAI_PLATE = register("yunkai_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 ASTAPOR_HELMET = registerArmor("astapor_helmet", GotArmorMaterials.ASTAPOR,
      class_1738.class_8051.field_41934);
  public static final class_1738 ASTAPOR_CHESTPLATE = registerArmor("astapor_chestplate", GotArmorMaterials.ASTAPOR,
      class_1738.class_8051.field_41935);
  public static final class_1738 ASTAPOR_LEGGINGS = registerArmor("astapor_leggings", GotArmorMaterials.ASTAPOR,
      class_1738.class_8051.field_41936);
  public static final class_1738 ASTAPOR_BOOTS = registerArmor("astapor_boots", GotArmorMaterials.ASTAPOR,
      class_1738.class_8051.field_41937);
  public static final class_1792 ASTAPOR_PLATE = register("astapor_plate", new class_1792(new class_1792.class_1793()));

  public static final class_1738 QARTH_HELMET = registerArmor("qarth_helmet", GotArmorMaterials.QARTH,
      class_1738.class_8051.field_41934);
  public static final class_1738 QARTH_CHESTPLATE = registerArmor("qarth_chestplate", GotArmorMaterials.QARTH,
      class_1738.class_8051.field_41935);
  public static final class_1738 QARTH_LEGGINGS = registerArmor("qarth_leggings", GotArmorMaterials.QARTH,
      class_1738.class_8051.field_41936);
  public static final class_1738 QARTH_BOOTS = registerArmor("qarth_boots", GotArmorMaterials.QARTH,
      class_1738.class_8051.field_41937);
  public static final class_1792 QARTH_PLATE = register("qarth_plate", new class_1792(new class_1792.class_1793()));

  /**
   * Spears, halberds, knives, greataxes, warhammers and maces are produced by the create helpers.
   * The material picks both the base class_1832 values and the tier-table numbers. Mixing
   * class_1834 constants with this file's own materials works because the tables compare by
   * identity against both kinds.
   */
  public static final class_1792 WOODEN_SPEAR = register("wooden_spear",
      createSpear(class_1834.field_8922, false));
  public static final class_1792 STONE_SPEAR = register("stone_spear",
      createSpear(class_1834.field_8927, false));
  /**
   * Worked example: for COPPER_TOOL_MATERIAL, createSpear passes a damage bonus of 1.5F, swing
   * 0.8F, charge multiplier 0.85F, minimum charge speed 1.1F, dismount speed 2.1F and an engage
   * window of 80.
   */
  public static final class_1792 COPPER_SPEAR = register("copper_spear",
      createSpear(COPPER_TOOL_MATERIAL, false));
  /**
   * Worked example: class_1834.field_8922 gives a halberd a bonus of 0.0F+1.0F=1.0F, swing 0.9F
   * from the halberd table, and charge 0.7F+0.1F=0.8F. The minimum charge speed of 1.2F, dismount
   * speed of 2.4F and window of 100 are the same as for the spear.
   */
  public static final class_1792 WOODEN_HALBERD = register("wooden_halberd",
      createHalberd(class_1834.field_8922));
  public static final class_1792 STONE_HALBERD = register("stone_halberd",
      createHalberd(class_1834.field_8927));
  public static final class_1792 COPPER_HALBERD = register("copper_halberd",
      createHalberd(COPPER_TOOL_MATERIAL));
  /**
   * Knives get the material's method_8025 value through method_7895. STEEL_KNIFE therefore gets
   * 1561 and COPPER_KNIFE gets 190, while the two class_1834 constants supply their own values.
   */
  public static final class_1792 WOODEN_KNIFE = register("wooden_knife",
      createKnife(class_1834.field_8922));
  public static final class_1792 STONE_KNIFE = register("stone_knife",
      createKnife(class_1834.field_8927));
  public static final class_1792 COPPER_KNIFE = register("copper_knife",
      createKnife(COPPER_TOOL_MATERIAL));
  public static final class_1792 IRON_KNIFE = register("iron_knife",
      createKnife(class_1834.field_8923));
  public static final class_1792 STEEL_KNIFE = register("steel_knife",
      createKnife(STEEL_TOOL_MATERIAL));
  /**
   * Greataxes and warhammers are both class_1743 items. Only the numbers passed to method_57346
   * differ: 7.0F and -3.0F for greataxes, 8.0F and -3.45F for warhammers.
   */
  public static final class_1792 WOODEN_GREATAXE = register("wooden_greataxe",
      createGreataxe(class_1834.field_8922));
  public static final class_1792 STONE_GREATAXE = register("stone_greataxe",
      createGreataxe(class_1834.field_8927));
  public static final class_1792 COPPER_GREATAXE = register("copper_greataxe",
      createGreataxe(COPPER_TOOL_MATERIAL));
  public static final class_1792 IRON_GREATAXE = register("iron_greataxe",
      createGreataxe(class_1834.field_8923));
  public static final class_1792 STEEL_GREATAXE = register("steel_greataxe",
      createGreataxe(STEEL_TOOL_MATERIAL));
  public static final class_1792 WOODEN_WARHAMMER = register("wooden_warhammer",
      createWarhammer(class_1834.field_8922));
  public static final class_1792 STONE_WARHAMMER = register("stone_warhammer",
      createWarhammer(class_1834.field_8927));
  public static final class_1792 COPPER_WARHAMMER = register("copper_warhammer",
      createWarhammer(COPPER_TOOL_MATERIAL));
  public static final class_1792 IRON_WARHAMMER = register("iron_warhammer",
      createWarhammer(class_1834.field_8923));
  public static final class_1792 STEEL_WARHAMMER = register("steel_warhammer",
      createWarhammer(STEEL_TOOL_MATERIAL));
  /**
   * Worked example: the smash multiplier here is 0.65F for class_1834.field_8922, 0.8F for
   * field_8927, 0.9F for copper, 1.0F for field_8923 and 1.15F for steel.
   */
  public static final class_1792 WOODEN_MACE = register("wooden_mace",
      createMace(class_1834.field_8922));
  public static final class_1792 STONE_MACE = register("stone_mace",
      createMace(class_1834.field_8927));
  public static final class_1792 COPPER_MACE = register("copper_mace",
      createMace(COPPER_TOOL_MATERIAL));
  public static final class_1792 IRON_MACE = register("iron_mace",
      createMace(class_1834.field_8923));
  public static final class_1792 STEEL_MACE = register("steel_mace",
      createMace(STEEL_TOOL_MATERIAL));

  /**
   * The coins, raw silver, ingots and antlers are plain class_1792 items with default settings. No
   * behavior is attached to them in this class.
   */
  public static final class_1792 COPPER_NUGGET = register("copper_nugget",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 COPPER_CROWN = register("copper_crown",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 SILVER_NUGGET = register("silver_nugget",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 SILVER_STAG = register("silver_stag",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 GOLDEN_DRAGON = register("golden_dragon",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 RAW_SILVER = register("raw_silver",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 SILVER_INGOT = register("silver_ingot",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 STEEL_LUMP = register("steel_lump",
      new class_1792(new class_1792.class_1793()));
  /**
   * STEEL_TOOL_MATERIAL's method_8023 returns an ingredient made from this field, so this item has
   * to stay registered under this field for that method to find it.
   */
  public static final class_1792 STEEL_INGOT = register("steel_ingot",
      new class_1792(new class_1792.class_1793()));
  /**
   * The registry path is plate_steel, not steel_plate. The field name and the identifier differ,
   * and the registry key used is agob:plate_steel.
   */
  public static final class_1792 STEEL_PLATE = register("plate_steel",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 DEER_ANTLERS = register("deer_antlers",
      new class_1792(new class_1792.class_1793()));
  public static final class_1738 COPPER_HELMET = register("copper_helmet",
      new class_1738(GotArmorMaterials.COPPER, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 COPPER_CHESTPLATE = register("copper_chestplate",
      new class_1738(GotArmorMaterials.COPPER, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 COPPER_LEGGINGS = register("copper_leggings",
      new class_1738(GotArmorMaterials.COPPER, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 COPPER_BOOTS = register("copper_boots",
      new class_1738(GotArmorMaterials.COPPER, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  /**
   * Each gambeson piece calls dyedGambesonSettings separately, so each one gets its own settings
   * object with the same stack limit and the same class_9282 component.
   */
  public static final class_1738 GAMBESON_HELMET = register("gambeson_helmet",
      new class_1738(GotArmorMaterials.GAMBESON, class_1738.class_8051.field_41934,
          dyedGambesonSettings()));
  public static final class_1738 GAMBESON_CHESTPLATE = register("gambeson_chestplate",
      new class_1738(GotArmorMaterials.GAMBESON, class_1738.class_8051.field_41935,
          dyedGambesonSettings()));
  public static final class_1738 GAMBESON_LEGGINGS = register("gambeson_leggings",
      new class_1738(GotArmorMaterials.GAMBESON, class_1738.class_8051.field_41936,
          dyedGambesonSettings()));
  public static final class_1738 GAMBESON_BOOTS = register("gambeson_boots",
      new class_1738(GotArmorMaterials.GAMBESON, class_1738.class_8051.field_41937,
          dyedGambesonSettings()));
  /**
   * The Faith Militant set uses class_1740.field_7892 directly instead of a GotArmorMaterials
   * entry, so its values come from that constant.
   */
  public static final class_1738 FAITHMILITANT_HELMET = register("faithmilitant_helmet",
      new class_1738(class_1740.field_7892, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 FAITHMILITANT_CHESTPLATE = register("faithmilitant_chestplate",
      new class_1738(class_1740.field_7892, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 FAITHMILITANT_LEGGINGS = register("faithmilitant_leggings",
      new class_1738(class_1740.field_7892, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 FAITHMILITANT_BOOTS = register("faithmilitant_boots",
      new class_1738(class_1740.field_7892, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STEEL_HELMET = register("steel_helmet",
      new class_1738(GotArmorMaterials.STEEL, class_1738.class_8051.field_41934,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STEEL_CHESTPLATE = register("steel_chestplate",
      new class_1738(GotArmorMaterials.STEEL, class_1738.class_8051.field_41935,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STEEL_LEGGINGS = register("steel_leggings",
      new class_1738(GotArmorMaterials.STEEL, class_1738.class_8051.field_41936,
          new class_1792.class_1793().method_7889(1)));
  public static final class_1738 STEEL_BOOTS = register("steel_boots",
      new class_1738(GotArmorMaterials.STEEL, class_1738.class_8051.field_41937,
          new class_1792.class_1793().method_7889(1)));
  /**
   * The copper tools take their method_57346 numbers inline. For example, COPPER_AXE uses 7.0F and
   * -3.2F, while STEEL_AXE below uses 5.0F and -3.0F.
   */
  public static final class_1792 COPPER_SWORD = register("copper_sword",
      new class_1829(COPPER_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(COPPER_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 COPPER_PICKAXE = register("copper_pickaxe",
      new class_1810(COPPER_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1810.method_57346(COPPER_TOOL_MATERIAL, 1.0F, -2.8F))));
  public static final class_1792 COPPER_AXE = register("copper_axe",
      new class_1743(COPPER_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1743.method_57346(COPPER_TOOL_MATERIAL, 7.0F, -3.2F))));
  public static final class_1792 COPPER_SHOVEL = register("copper_shovel",
      new class_1821(COPPER_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1821.method_57346(COPPER_TOOL_MATERIAL, 1.5F, -3.0F))));
  public static final class_1792 COPPER_HOE = register("copper_hoe",
      new class_1794(COPPER_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1794.method_57346(COPPER_TOOL_MATERIAL, -1.0F, -2.0F))));
  public static final class_1792 STEEL_SWORD = register("steel_sword",
      new class_1829(STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1829.method_57394(STEEL_TOOL_MATERIAL, 3, -2.4F))));
  public static final class_1792 STEEL_PICKAXE = register("steel_pickaxe",
      new class_1810(STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1810.method_57346(STEEL_TOOL_MATERIAL, 1.0F, -2.8F))));
  public static final class_1792 STEEL_AXE = register("steel_axe",
      new class_1743(STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1743.method_57346(STEEL_TOOL_MATERIAL, 5.0F, -3.0F))));
  public static final class_1792 STEEL_SHOVEL = register("steel_shovel",
      new class_1821(STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1821.method_57346(STEEL_TOOL_MATERIAL, 1.5F, -3.0F))));
  /**
   * STEEL_HOE passes -3.0F and 0.0F, while COPPER_HOE passes -1.0F and -2.0F. Each tool reads its
   * own pair, and nothing shares these values.
   */
  public static final class_1792 STEEL_HOE = register("steel_hoe",
      new class_1794(STEEL_TOOL_MATERIAL,
          new class_1792.class_1793().method_57348(class_1794.method_57346(STEEL_TOOL_MATERIAL, -3.0F, 0.0F))));
  /**
   * Worked example: for class_1834.field_8929 the tables give a spear bonus of 0.0F, swing 0.95F,
   * charge 0.7F, minimum charge speed 1.1F, dismount 2.2F and window 80.
   */
  public static final class_1792 GOLDEN_SPEAR = register("golden_spear",
      createSpear(class_1834.field_8929, false));
  public static final class_1792 IRON_SPEAR = register("iron_spear",
      createSpear(class_1834.field_8923, false));
  public static final class_1792 DIAMOND_SPEAR = register("diamond_spear",
      createSpear(class_1834.field_8930, false));
  public static final class_1792 STEEL_SPEAR = register("steel_spear",
      createSpear(STEEL_TOOL_MATERIAL, false));
  /**
   * This is the only spear passed fireproof true. class_1834.field_22033 matches no branch in the
   * tier tables, so it gets every final else value: bonus 4.0F, swing 1.15F, charge 1.2F, minimum
   * charge speed 0.9F, dismount 1.8F and window 50.
   */
  public static final class_1792 NETHERITE_SPEAR = register("netherite_spear",
      createSpear(class_1834.field_22033, true));
  /**
   * Worked example: class_1834.field_8923 gives a halberd a bonus of 2.0F+1.0F=3.0F, swing 1.1F,
   * and charge 0.9F+0.1F=1.0F.
   */
  public static final class_1792 IRON_HALBERD = register("iron_halberd",
      createHalberd(class_1834.field_8923));
  public static final class_1792 STEEL_HALBERD = register("steel_halberd",
      createHalberd(STEEL_TOOL_MATERIAL));
  /**
   * The three shields share VariantShieldItem and a stack limit of 1, and differ only in the
   * method_7895 value: 384, 420 or 456. isVariantShield recognizes exactly these three fields.
   */
  public static final class_1792 ROUND_SHIELD = register("round_shield",
      new VariantShieldItem(new class_1792.class_1793().method_7889(1).method_7895(384)));
  public static final class_1792 SQUARE_SHIELD = register("square_shield",
      new VariantShieldItem(new class_1792.class_1793().method_7889(1).method_7895(420)));
  public static final class_1792 KITE_SHIELD = register("kite_shield",
      new VariantShieldItem(new class_1792.class_1793().method_7889(1).method_7895(456)));
  /**
   * Each banner pattern item is a class_1745 tied to the tag that GotBannerPatterns.itemTag
   * returns for one name. Seven names are registered here, each with a stack limit of 1.
   */
  public static final class_1792 ARRYN_BANNER_PATTERN = register("arryn_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("arryn"),
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 BARATHEON_BANNER_PATTERN = register("baratheon_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("baratheon"),
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 GREYJOY_BANNER_PATTERN = register("greyjoy_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("greyjoy"),
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 LANNISTER_BANNER_PATTERN = register("lannister_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("lannister"),
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 MARTELL_BANNER_PATTERN = register("martell_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("martell"),
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 STARK_BANNER_PATTERN = register("stark_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("stark"),
          new class_1792.class_1793().method_7889(1)));
  public static final class_1792 TULLY_BANNER_PATTERN = register("tully_banner_pattern",
      new class_1745(GotBannerPatterns.itemTag("tully"),
          new class_1792.class_1793().method_7889(1)));
  /**
   * The hammer combines a method_7895 value of 100 with attribute modifiers produced by
   * BlacksmithHammerItem.createAttributeModifiers.
   */
  public static final class_1792 BLACKSMITH_HAMMER = register("blacksmith_hammer",
      new BlacksmithHammerItem(new class_1792.class_1793().method_7889(1).method_7895(100)
          .method_57348(BlacksmithHammerItem.createAttributeModifiers())));
  public static final class_1792 WORLD_MAP = register("world_map",
      new WorldMapItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 JOURNAL = register("journal",
      new JournalItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 GUIDEBOOK = register("guidebook",
      new GuidebookItem(new class_1792.class_1793().method_7889(1)));
  /**
   * Lockpick and tent stack to 16. Most other utility items here are limited to 1.
   */
  public static final class_1792 LOCKPICK = register("lockpick",
      new class_1792(new class_1792.class_1793().method_7889(16)));
  public static final class_1792 TENT = register("tent",
      new TentItem(new class_1792.class_1793().method_7889(16)));
  public static final class_1792 CART = register("cart",
      new CartItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 CART_2HORSE = register("cart_2horse",
      new TwoHorseCartItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 CATAPULT = register("catapult",
      new CatapultItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 SCORPION_CROSSBOW = register("scorpion_crossbow",
      new ScorpionCrossbowItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 LONGBOW = register("longbow",
      new LongbowItem(new class_1792.class_1793().method_7889(1).method_7895(384)));
  /**
   * SHIP, GALLEY and LONGSHIP use the same ShipItem class and differ only in the GotEntities type
   * they receive. Those entity types must be set before this initializer runs.
   */
  public static final class_1792 SHIP = register("ship",
      new ShipItem(GotEntities.SHIP, new class_1792.class_1793().method_7889(1)));
  public static final class_1792 GALLEY = register("galley",
      new ShipItem(GotEntities.GALLEY, new class_1792.class_1793().method_7889(1)));
  public static final class_1792 LONGSHIP = register("longship",
      new ShipItem(GotEntities.LONGSHIP, new class_1792.class_1793().method_7889(1)));
  /**
   * The three quest markers are plain items with a stack limit of 1, and no item group listener
   * adds them.
   */
  public static final class_1792 QUEST_MARKER_ONE = register("quest_marker_one",
      new class_1792(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 QUEST_MARKER_TWO = register("quest_marker_two",
      new class_1792(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 QUEST_MARKER_THREE = register("quest_marker_three",
      new class_1792(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 SHIPMENT_ITEM = register("shipment_item",
      new ShipmentItem(new class_1792.class_1793().method_7889(1)));
  public static final class_1792 SEALED_LETTER = register("sealed_letter",
      new SealedLetterItem(new class_1792.class_1793().method_7889(1)));
  /**
   * Flax seeds are a class_1798 bound to GotBlocks.FLAX_CROP, while FLAX_BUNDLE is a plain item.
   */
  public static final class_1792 FLAX_SEEDS = register("flax_seeds",
      new class_1798(GotBlocks.FLAX_CROP, new class_1792.class_1793()));
  public static final class_1792 FLAX_BUNDLE = register("flax_bundle",
      new class_1792(new class_1792.class_1793()));
  public static final class_1792 FABRIC = register("fabric",
      new ClothingFabricItem(new class_1792.class_1793().method_7889(16)));
  /**
   * The cast throws ClassCastException during class initialization if GotBlocks.CUP_BLOCK is not a
   * CupBlock. This field has to stay declared above the brews, because they read its value while
   * initializing and would otherwise receive null.
   */
  public static final class_1792 EMPTY_CUP = register("empty_cup",
      new CupItem((CupBlock) GotBlocks.CUP_BLOCK, new class_1792.class_1793()));
  public static final class_1792 EMPTY_SILVER_CUP = register("empty_silver_cup",
      new CupItem((CupBlock) GotBlocks.SILVER_CUP_BLOCK, new class_1792.class_1793()));

  /**
   * HOP and PURPLE_GRAPES are edible plain items. The hop crop is tied to HOP_SEEDS, not to HOP
   * itself.
   */
  public static final class_1792 HOP = register("hop",
      new class_1792(new class_1792.class_1793().method_19265(lightSnackFood())));
  public static final class_1792 HOP_SEEDS = register("hop_seeds",
      new class_1798(GotBlocks.HOP_CROP, new class_1792.class_1793()));
  public static final class_1792 PURPLE_GRAPES = register("purple_grapes",
      new class_1792(new class_1792.class_1793().method_19265(lightSnackFood())));
  /**
   * These produce items are class_1798 bound to a crop block and also carry lightSnackFood, so the
   * same item both plants its crop and can be eaten.
   */
  public static final class_1792 GREEN_GRAPES = register("green_grapes",
      new class_1798(GotBlocks.GRAPE_CROP, new class_1792.class_1793().method_19265(lightSnackFood())));
  public static final class_1792 TOMATO = register("tomato",
      new class_1798(GotBlocks.TOMATO_CROP, new class_1792.class_1793().method_19265(lightSnackFood())));
  public static final class_1792 ORANGE = register("orange",
      new class_1798(GotBlocks.ORANGE_CROP, new class_1792.class_1793().method_19265(lightSnackFood())));
  public static final class_1792 TURNIP = register("turnip",
      new class_1798(GotBlocks.TURNIP_CROP, new class_1792.class_1793().method_19265(lightSnackFood())));
  public static final class_1792 CHAMPIGNON = register("champignon",
      new class_1798(GotBlocks.CHAMPIGNON_CROP, new class_1792.class_1793().method_19265(lightSnackFood())));

  public static final class_1792 SLICED_BREAD = register("sliced_bread",
      new class_1792(new class_1792.class_1793().method_19265(slicedBreadFood())));
  /**
   * Worked example: sandwichFood(10, 0.8F) sets nutrition 10 and saturation 0.8F. The beef-tomato
   * sandwich adds one point of nutrition (11), and the tomato sandwich uses 3 and 0.4F.
   */
  public static final class_1792 BEEF_SANDWICH = register("beef_sandwich",
      new class_1792(new class_1792.class_1793().method_19265(sandwichFood(10, 0.8F))));
  public static final class_1792 BEEF_TOMATO_SANDWICH = register("beef_tomato_sandwich",
      new class_1792(new class_1792.class_1793().method_19265(sandwichFood(11, 0.8F))));
  public static final class_1792 TOMATO_SANDWICH = register("tomato_sandwich",
      new class_1792(new class_1792.class_1793().method_19265(sandwichFood(3, 0.4F))));
  /**
   * Both soups are limited to a stack of 1, pass class_1802.field_8428 to method_7896, and share
   * soupFood's values of 6 and 0.6F.
   */
  public static final class_1792 TOMATO_SOUP = register("tomato_soup",
      new class_1792(new class_1792.class_1793().method_7889(1).method_7896(class_1802.field_8428).method_19265(soupFood())));
  public static final class_1792 VEGETABLE_SOUP = register("vegetable_soup",
      new class_1792(new class_1792.class_1793().method_7889(1).method_7896(class_1802.field_8428).method_19265(soupFood())));

  /**
   * Each brew gets brewFood's component, the cup item it is paired with, and a lore line. The lore
   * text is a fixed string, and the durations match it at 20 per second: 1200 gives (1:00), 1800
   * gives (1:30) and 200 gives (0:10). Changing a duration does not update its lore.
   */
  public static final class_1792 BEER = register("beer",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5898, 1200, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Absorption for (1:00)")));
  public static final class_1792 APPLE_JUICE = register("apple_juice",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5922, 1200, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Saturation for (1:00)")));
  public static final class_1792 VODKA = register("vodka",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5917, 1800, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Haste for (1:30)")));
  public static final class_1792 NETHER_WART_STOUT = register("nether_wart_stout",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(4, 0.6F, new class_1293(class_1294.field_5918, 2400, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Fire Resistance for (2:00)")));
  public static final class_1792 CHORUS_FRUIT_CIDER = register("chorus_fruit_cider",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5902, 200, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Levitation for (0:10)")));
  public static final class_1792 MELON_MEAD = register("melon_mead",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5924, 600, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Regeneration for (0:30)")));
  public static final class_1792 CARROT_LAGER = register("carrot_lager",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5925, 3600, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Night Vision for (3:00)")));
  /**
   * This effect has a duration of 1 and an amplifier of 1. Its lore reads Instant Health II and
   * shows no time.
   */
  public static final class_1792 BEETROOT_BREW = register("beetroot_brew",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5915, 1, 1)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Instant Health II")));
  public static final class_1792 PUMPKIN_ALE = register("pumpkin_ale",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5907, 1800, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Resistance for (1:30)")));
  public static final class_1792 SWEET_BERRY_WINE = register("sweet_berry_wine",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(4, 0.7F, new class_1293(class_1294.field_5904, 1200, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Speed for (1:00)")));
  public static final class_1792 KELP_KOMBUCHA = register("kelp_kombucha",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(3, 0.5F, new class_1293(class_1294.field_5923, 3600, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Water Breathing for (3:00)")));
  public static final class_1792 GLOW_BERRY_GOSE = register("glow_berry_gose",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(4, 0.7F, new class_1293(class_1294.field_5912, 1800, 0)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Glowing for (1:30)")));
  /**
   * The two silver-cup wines pass EMPTY_SILVER_CUP instead of EMPTY_CUP. They use amplifier 1, and
   * their lore labels them II.
   */
  public static final class_1792 RED_WINE_SILVER_CUP = register("red_wine_silver_cup",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(4, 0.7F, new class_1293(class_1294.field_5910, 1200, 1)),
          EMPTY_SILVER_CUP,
          BrewItem.itemLoreLine("Strength II for (1:00)")));
  public static final class_1792 WHITE_WINE_SILVER_CUP = register("white_wine_silver_cup",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(4, 0.7F, new class_1293(class_1294.field_5904, 1200, 1)),
          EMPTY_SILVER_CUP,
          BrewItem.itemLoreLine("Speed II for (1:00)")));
  /**
   * Nutrition is 1 with saturation 0.7F, and the effect amplifier is 1, which its lore shows as
   * Nausea II.
   */
  public static final class_1792 SPOILED_BREW = register("spoiled_brew",
      new BrewItem(new class_1792.class_1793().method_7889(1),
          brewFood(1, 0.7F, new class_1293(class_1294.field_5916, 1200, 1)),
          EMPTY_CUP,
          BrewItem.itemLoreLine("Nausea II for (1:00)")));

  public static final class_1792 RUNE_FRAGMENT = register("rune_fragment",
      new RuneFragmentItem(new class_1792.class_1793()));
  /**
   * Each rune gets a class_1893 constant, an int, a motto string and a stack limit of 1. The field
   * is typed RuneItem because register returns the type it was given.
   */
  public static final RuneItem RUNE_UNBREAKING = register("rune_unbreaking",
      new RuneItem(class_1893.field_9119, 3, "What is dead may never die",
          new class_1792.class_1793().method_7889(1)));
  public static final RuneItem RUNE_POWER = register("rune_power",
      new RuneItem(class_1893.field_9103, 5, "In the name of the Seven",
          new class_1792.class_1793().method_7889(1)));
  public static final RuneItem RUNE_FIRE = register("rune_fire",
      new RuneItem(class_1893.field_9124, 2, "For the Lord of Light",
          new class_1792.class_1793().method_7889(1)));
  public static final RuneItem RUNE_PROTECTION = register("rune_protection",
      new RuneItem(class_1893.field_9111, 4, "By the Old Gods",
          new class_1792.class_1793().method_7889(1)));

  private GotItems() {
  }

  /**
   * The class's static initializers finish before this body runs, so every item above is already
   * registered by the time GotArmorMaterials.initialize is called here.
   */
  public static void initialize() {
    GotArmorMaterials.initialize();

    // Each listener runs when its item group's entries are built and adds items in the order of
    // these calls, so reordering the calls reorders the entries.
    ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
      entries.method_45421(COPPER_SWORD);
      entries.method_45421(COPPER_HELMET);
      entries.method_45421(COPPER_CHESTPLATE);
      entries.method_45421(COPPER_LEGGINGS);
      entries.method_45421(COPPER_BOOTS);
      entries.method_45421(STEEL_SWORD);
      entries.method_45421(STEEL_HELMET);
      entries.method_45421(STEEL_CHESTPLATE);
      entries.method_45421(STEEL_LEGGINGS);
      entries.method_45421(STEEL_BOOTS);
      entries.method_45421(WOODEN_SPEAR);
      entries.method_45421(STONE_SPEAR);
      entries.method_45421(COPPER_SPEAR);
      entries.method_45421(GOLDEN_SPEAR);
      entries.method_45421(IRON_SPEAR);
      entries.method_45421(DIAMOND_SPEAR);
      entries.method_45421(STEEL_SPEAR);
      entries.method_45421(NETHERITE_SPEAR);
      entries.method_45421(WOODEN_HALBERD);
      entries.method_45421(STONE_HALBERD);
      entries.method_45421(COPPER_HALBERD);
      entries.method_45421(IRON_HALBERD);
      entries.method_45421(STEEL_HALBERD);
      entries.method_45421(WOODEN_KNIFE);
      entries.method_45421(STONE_KNIFE);
      entries.method_45421(COPPER_KNIFE);
      entries.method_45421(IRON_KNIFE);
      entries.method_45421(STEEL_KNIFE);
      entries.method_45421(WOODEN_MACE);
      entries.method_45421(STONE_MACE);
      entries.method_45421(COPPER_MACE);
      entries.method_45421(IRON_MACE);
      entries.method_45421(STEEL_MACE);
      entries.method_45421(WOODEN_GREATAXE);
      entries.method_45421(STONE_GREATAXE);
      entries.method_45421(COPPER_GREATAXE);
      entries.method_45421(IRON_GREATAXE);
      entries.method_45421(STEEL_GREATAXE);
      entries.method_45421(WOODEN_WARHAMMER);
      entries.method_45421(STONE_WARHAMMER);
      entries.method_45421(COPPER_WARHAMMER);
      entries.method_45421(IRON_WARHAMMER);
      entries.method_45421(STEEL_WARHAMMER);
      entries.method_45421(ROUND_SHIELD);
      entries.method_45421(SQUARE_SHIELD);
      entries.method_45421(KITE_SHIELD);
      entries.method_45421(LONGBOW);

      // The armor sets are listed house by house, each with its plate where one exists. Wildling
      // pieces are not listed.
      entries.method_45421(LANNISTER_HELMET);
      entries.method_45421(LANNISTER_CHESTPLATE);
      entries.method_45421(LANNISTER_LEGGINGS);
      entries.method_45421(LANNISTER_BOOTS);

      entries.method_45421(CLEGANE_HELMET);
      entries.method_45421(CLEGANE_CHESTPLATE);
      entries.method_45421(CLEGANE_LEGGINGS);
      entries.method_45421(CLEGANE_BOOTS);

      entries.method_45421(MARBRAND_HELMET);
      entries.method_45421(MARBRAND_CHESTPLATE);
      entries.method_45421(MARBRAND_LEGGINGS);
      entries.method_45421(MARBRAND_BOOTS);

      entries.method_45421(LANNISTER_PLATE);
      entries.method_45421(MARBRAND_PLATE);

      entries.method_45421(ARRYN_HELMET);
      entries.method_45421(ARRYN_CHESTPLATE);
      entries.method_45421(ARRYN_LEGGINGS);
      entries.method_45421(ARRYN_BOOTS);
      entries.method_45421(ARRYN_PLATE);

      entries.method_45421(MARTELL_HELMET);
      entries.method_45421(MARTELL_CHESTPLATE);
      entries.method_45421(MARTELL_LEGGINGS);
      entries.method_45421(MARTELL_BOOTS);
      entries.method_45421(MARTELL_PLATE);

      entries.method_45421(DAYNE_HELMET);
      entries.method_45421(DAYNE_CHESTPLATE);
      entries.method_45421(DAYNE_LEGGINGS);
      entries.method_45421(DAYNE_BOOTS);
      entries.method_45421(DAYNE_PLATE);

      entries.method_45421(YRONWOOD_HELMET);
      entries.method_45421(YRONWOOD_CHESTPLATE);
      entries.method_45421(YRONWOOD_LEGGINGS);
      entries.method_45421(YRONWOOD_BOOTS);
      entries.method_45421(YRONWOOD_PLATE);

      entries.method_45421(BARATHEON_HELMET);
      entries.method_45421(BARATHEON_STAG_HELMET);
      entries.method_45421(BARATHEON_CHESTPLATE);
      entries.method_45421(BARATHEON_LEGGINGS);
      entries.method_45421(BARATHEON_BOOTS);
      entries.method_45421(BARATHEON_PLATE);

      entries.method_45421(PYKE_HELMET);
      entries.method_45421(PYKE_CHESTPLATE);
      entries.method_45421(PYKE_LEGGINGS);
      entries.method_45421(PYKE_BOOTS);
      entries.method_45421(PYKE_PLATE);

      entries.method_45421(HARLAW_HELMET);
      entries.method_45421(HARLAW_CHESTPLATE);
      entries.method_45421(HARLAW_LEGGINGS);
      entries.method_45421(HARLAW_BOOTS);
      entries.method_45421(HARLAW_PLATE);

      entries.method_45421(TYRELL_HELMET);
      entries.method_45421(TYRELL_CHESTPLATE);
      entries.method_45421(TYRELL_LEGGINGS);
      entries.method_45421(TYRELL_BOOTS);
      entries.method_45421(TYRELL_PLATE);

      entries.method_45421(HIGHTOWER_HELMET);
      entries.method_45421(HIGHTOWER_CHESTPLATE);
      entries.method_45421(HIGHTOWER_LEGGINGS);
      entries.method_45421(HIGHTOWER_BOOTS);
      entries.method_45421(HIGHTOWER_PLATE);

      entries.method_45421(DRAGONSTONE_HELMET);
      entries.method_45421(DRAGONSTONE_CHESTPLATE);
      entries.method_45421(DRAGONSTONE_LEGGINGS);
      entries.method_45421(DRAGONSTONE_BOOTS);
      entries.method_45421(DRAGONSTONE_PLATE);

      entries.method_45421(VELARYON_HELMET);
      entries.method_45421(VELARYON_CHESTPLATE);
      entries.method_45421(VELARYON_LEGGINGS);
      entries.method_45421(VELARYON_BOOTS);
      entries.method_45421(VELARYON_PLATE);

      entries.method_45421(KINGSGUARD_HELMET);
      entries.method_45421(KINGSGUARD_CHESTPLATE);
      entries.method_45421(KINGSGUARD_LEGGINGS);
      entries.method_45421(KINGSGUARD_BOOTS);
      entries.method_45421(KINGSGUARD_PLATE);

      entries.method_45421(GOLDCLOAK_HELMET);
      entries.method_45421(GOLDCLOAK_CHESTPLATE);
      entries.method_45421(GOLDCLOAK_LEGGINGS);
      entries.method_45421(GOLDCLOAK_BOOTS);
      entries.method_45421(GOLDCLOAK_PLATE);

      entries.method_45421(TULLY_HELMET);
      entries.method_45421(TULLY_CHESTPLATE);
      entries.method_45421(TULLY_LEGGINGS);
      entries.method_45421(TULLY_BOOTS);
      entries.method_45421(TULLY_PLATE);

      entries.method_45421(BLACKWOOD_HELMET);
      entries.method_45421(BLACKWOOD_CHESTPLATE);
      entries.method_45421(BLACKWOOD_LEGGINGS);
      entries.method_45421(BLACKWOOD_BOOTS);
      entries.method_45421(BLACKWOOD_PLATE);

      entries.method_45421(STARK_HELMET);
      entries.method_45421(STARK_CHESTPLATE);
      entries.method_45421(STARK_LEGGINGS);
      entries.method_45421(STARK_BOOTS);
      entries.method_45421(STARK_PLATE);

      entries.method_45421(KARSTARK_HELMET);
      entries.method_45421(KARSTARK_CHESTPLATE);
      entries.method_45421(KARSTARK_LEGGINGS);
      entries.method_45421(KARSTARK_BOOTS);
      entries.method_45421(KARSTARK_PLATE);

      entries.method_45421(THE_NIGHTS_WATCH_HELMET);
      entries.method_45421(THE_NIGHTS_WATCH_CHESTPLATE);
      entries.method_45421(THE_NIGHTS_WATCH_LEGGINGS);
      entries.method_45421(THE_NIGHTS_WATCH_BOOTS);
      entries.method_45421(THE_NIGHTS_WATCH_PLATE);

      entries.method_45421(TARGARYEN_HELMET);
      entries.method_45421(TARGARYEN_CHESTPLATE);
      entries.method_45421(TARGARYEN_LEGGINGS);
      entries.method_45421(TARGARYEN_BOOTS);
      entries.method_45421(TARGARYEN_PLATE);

      entries.method_45421(BRAAVOS_HELMET);
      entries.method_45421(BRAAVOS_CHESTPLATE);
      entries.method_45421(BRAAVOS_LEGGINGS);
      entries.method_45421(BRAAVOS_BOOTS);
      entries.method_45421(BRAAVOS_PLATE);

      entries.method_45421(PENTOS_HELMET);
      entries.method_45421(PENTOS_CHESTPLATE);
      entries.method_45421(PENTOS_LEGGINGS);
      entries.method_45421(PENTOS_BOOTS);
      entries.method_45421(PENTOS_PLATE);

      entries.method_45421(VOLANTIS_HELMET);
      entries.method_45421(VOLANTIS_CHESTPLATE);
      entries.method_45421(VOLANTIS_LEGGINGS);
      entries.method_45421(VOLANTIS_BOOTS);
      entries.method_45421(VOLANTIS_PLATE);

      entries.method_45421(TYROSH_HELMET);
      entries.method_45421(TYROSH_CHESTPLATE);
      entries.method_45421(TYROSH_LEGGINGS);
      entries.method_45421(TYROSH_BOOTS);
      entries.method_45421(TYROSH_PLATE);

      entries.method_45421(MYR_HELMET);
      entries.method_45421(MYR_CHESTPLATE);
      entries.method_45421(MYR_LEGGINGS);
      entries.method_45421(MYR_BOOTS);
      entries.method_45421(MYR_PLATE);

      entries.method_45421(BLACKFYRE_HELMET);
      entries.method_45421(BLACKFYRE_CHESTPLATE);
      entries.method_45421(BLACKFYRE_LEGGINGS);
      entries.method_45421(BLACKFYRE_BOOTS);
      entries.method_45421(BLACKFYRE_PLATE);

      entries.method_45421(GOLDEN_COMPANY_HELMET);
      entries.method_45421(GOLDEN_COMPANY_CHESTPLATE);
      entries.method_45421(GOLDEN_COMPANY_LEGGINGS);
      entries.method_45421(GOLDEN_COMPANY_BOOTS);
      entries.method_45421(GOLDEN_COMPANY_PLATE);

      entries.method_45421(MEEREEN_HELMET);
      entries.method_45421(MEEREEN_CHESTPLATE);
      entries.method_45421(MEEREEN_LEGGINGS);
      entries.method_45421(MEEREEN_BOOTS);
      entries.method_45421(MEEREEN_PLATE);

      entries.method_45421(YUNKAI_HELMET);
      entries.method_45421(YUNKAI_CHESTPLATE);
      entries.method_45421(YUNKAI_LEGGINGS);
      entries.method_45421(YUNKAI_BOOTS);
      entries.method_45421(YUNKAI_PLATE);

      entries.method_45421(ASTAPOR_HELMET);
      entries.method_45421(ASTAPOR_CHESTPLATE);
      entries.method_45421(ASTAPOR_LEGGINGS);
      entries.method_45421(ASTAPOR_BOOTS);
      entries.method_45421(ASTAPOR_PLATE);

      entries.method_45421(QARTH_HELMET);
      entries.method_45421(QARTH_CHESTPLATE);
      entries.method_45421(QARTH_LEGGINGS);
      entries.method_45421(QARTH_BOOTS);
      entries.method_45421(QARTH_PLATE);

      entries.method_45421(FAITHMILITANT_HELMET);
      entries.method_45421(FAITHMILITANT_CHESTPLATE);
      entries.method_45421(FAITHMILITANT_LEGGINGS);
      entries.method_45421(FAITHMILITANT_BOOTS);
      entries.method_45421(GAMBESON_HELMET);
      entries.method_45421(GAMBESON_CHESTPLATE);
      entries.method_45421(GAMBESON_LEGGINGS);
      entries.method_45421(GAMBESON_BOOTS);
    });

    // Adds the copper and steel tools, followed by the utility, siege, vehicle and ship items.
    ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
      entries.method_45421(COPPER_PICKAXE);
      entries.method_45421(COPPER_AXE);
      entries.method_45421(COPPER_SHOVEL);
      entries.method_45421(COPPER_HOE);
      entries.method_45421(STEEL_PICKAXE);
      entries.method_45421(STEEL_AXE);
      entries.method_45421(STEEL_SHOVEL);
      entries.method_45421(STEEL_HOE);
      entries.method_45421(BLACKSMITH_HAMMER);
      entries.method_45421(WORLD_MAP);
      entries.method_45421(JOURNAL);
      entries.method_45421(GUIDEBOOK);
      entries.method_45421(LOCKPICK);
      entries.method_45421(TENT);
      entries.method_45421(CART);
      entries.method_45421(CART_2HORSE);
      entries.method_45421(CATAPULT);
      entries.method_45421(SCORPION_CROSSBOW);
      entries.method_45421(SHIP);
      entries.method_45421(GALLEY);
      entries.method_45421(LONGSHIP);
      entries.method_45421(GATE_MECHANISM);
    });

    // Adds the materials, crops, simple foods, cups, runes and banner patterns.
    ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> {
      entries.method_45421(COPPER_NUGGET);
      entries.method_45421(COPPER_CROWN);
      entries.method_45421(SILVER_NUGGET);
      entries.method_45421(SILVER_STAG);
      entries.method_45421(GOLDEN_DRAGON);
      entries.method_45421(RAW_SILVER);
      entries.method_45421(SILVER_INGOT);
      entries.method_45421(STEEL_LUMP);
      entries.method_45421(STEEL_INGOT);
      entries.method_45421(STEEL_PLATE);
      entries.method_45421(DEER_ANTLERS);
      entries.method_45421(FLAX_SEEDS);
      entries.method_45421(FLAX_BUNDLE);
      entries.method_45421(FABRIC);
      entries.method_45421(HOP);
      entries.method_45421(HOP_SEEDS);
      entries.method_45421(PURPLE_GRAPES);
      entries.method_45421(GREEN_GRAPES);
      entries.method_45421(TOMATO);
      entries.method_45421(ORANGE);
      entries.method_45421(TURNIP);
      entries.method_45421(CHAMPIGNON);
      entries.method_45421(SLICED_BREAD);
      entries.method_45421(BEEF_SANDWICH);
      entries.method_45421(BEEF_TOMATO_SANDWICH);
      entries.method_45421(TOMATO_SANDWICH);
      entries.method_45421(TOMATO_SOUP);
      entries.method_45421(VEGETABLE_SOUP);
      entries.method_45421(EMPTY_CUP);
      entries.method_45421(EMPTY_SILVER_CUP);
      entries.method_45421(RUNE_FRAGMENT);
      entries.method_45421(RUNE_UNBREAKING);
      entries.method_45421(RUNE_POWER);
      entries.method_45421(RUNE_FIRE);
      entries.method_45421(RUNE_PROTECTION);
      entries.method_45421(ARRYN_BANNER_PATTERN);
      entries.method_45421(BARATHEON_BANNER_PATTERN);
      entries.method_45421(GREYJOY_BANNER_PATTERN);
      entries.method_45421(LANNISTER_BANNER_PATTERN);
      entries.method_45421(MARTELL_BANNER_PATTERN);
      entries.method_45421(STARK_BANNER_PATTERN);
      entries.method_45421(TULLY_BANNER_PATTERN);
    });

    // Adds the fifteen brews. The fruit, bread, sandwich and soup items listed after them are also
    // added by the previous listener, so they end up in both groups.
    ItemGroupEvents.modifyEntriesEvent(class_7706.field_41061).register(entries -> {
      entries.method_45421(BEER);
      entries.method_45421(APPLE_JUICE);
      entries.method_45421(VODKA);
      entries.method_45421(NETHER_WART_STOUT);
      entries.method_45421(CHORUS_FRUIT_CIDER);
      entries.method_45421(MELON_MEAD);
      entries.method_45421(CARROT_LAGER);
      entries.method_45421(BEETROOT_BREW);
      entries.method_45421(PUMPKIN_ALE);
      entries.method_45421(SWEET_BERRY_WINE);
      entries.method_45421(KELP_KOMBUCHA);
      entries.method_45421(GLOW_BERRY_GOSE);
      entries.method_45421(RED_WINE_SILVER_CUP);
      entries.method_45421(WHITE_WINE_SILVER_CUP);
      entries.method_45421(SPOILED_BREW);

      entries.method_45421(PURPLE_GRAPES);
      entries.method_45421(GREEN_GRAPES);
      entries.method_45421(TOMATO);
      entries.method_45421(ORANGE);
      entries.method_45421(TURNIP);
      entries.method_45421(CHAMPIGNON);
      entries.method_45421(SLICED_BREAD);
      entries.method_45421(BEEF_SANDWICH);
      entries.method_45421(BEEF_TOMATO_SANDWICH);
      entries.method_45421(TOMATO_SANDWICH);
      entries.method_45421(TOMATO_SOUP);
      entries.method_45421(VEGETABLE_SOUP);
    });
  }

  /**
   * Builds the identifier with class_2960.method_60655 from agob and path, then returns
   * method_10230's result. Because T is generic, callers keep subtypes such as class_1738 or
   * RuneItem without casting.
   */
  private static <T extends class_1792> T register(String path, T item) {
    return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("agob", path), item);
  }

  /**
   * Builds the same class_1738 as the inline declarations, with settings limited to one per stack.
   */
  private static class_1738 registerArmor(String path, class_6880<class_1741> material, class_1738.class_8051 type) {
    return register(path,
        new class_1738(material, type, new class_1792.class_1793().method_7889(1)));
  }

  /**
   * Creates a new settings object on every call and sets the class_9334.field_49644 component to a
   * class_9282 built from the value shown and false.
   */
  private static class_1792.class_1793 dyedGambesonSettings() {
    return new class_1792.class_1793().method_7889(1)
        .method_57349(class_9334.field_49644, new class_9282(-6265536, false));
  }

  /**
   * Sets nutrition and saturation, calls method_19240, adds the effect paired with 1.0F and builds
   * the result. Every brew goes through this chain.
   */
  private static class_4174 brewFood(int nutrition, float saturation, class_1293 effect) {
    return new class_4174.class_4175().method_19238(nutrition).method_19237(saturation)
        .method_19240().method_19239(effect, 1.0F).method_19242();
  }

  /**
   * Nutrition 1 and saturation 0.7F, with nothing else set.
   */
  private static class_4174 snackFood() {
    return new class_4174.class_4175().method_19238(1).method_19237(0.7F).method_19242();
  }

  /**
   * Nutrition 1 and saturation 0.2F. Hop, both grapes, tomato, orange, turnip and champignon share
   * this value.
   */
  private static class_4174 lightSnackFood() {
    return new class_4174.class_4175().method_19238(1).method_19237(0.2F).method_19242();
  }

  /**
   * Nutrition 2 and saturation 0.6F.
   */
  private static class_4174 slicedBreadFood() {
    return new class_4174.class_4175().method_19238(2).method_19237(0.6F).method_19242();
  }

  private static class_4174 sandwichFood(int nutrition, float saturation) {
    return new class_4174.class_4175().method_19238(nutrition).method_19237(saturation).method_19242();
  }

  /**
   * Nutrition 6 and saturation 0.6F, used by both soups.
   */
  private static class_4174 soupFood() {
    return new class_4174.class_4175().method_19238(6).method_19237(0.6F).method_19242();
  }

  /**
   * Worked example: a tier of 2 or higher (for example 5) returns IRON_SPEAR. Any lower tier,
   * including 0 and negative values, returns STONE_SPEAR.
   */
  public static class_1792 spearForTier(int tier) {
    return tier >= 2 ? IRON_SPEAR : STONE_SPEAR;
  }

  /**
   * Takes the stack's item through method_7909 and delegates to the item overload.
   */
  public static boolean isVariantShield(class_1799 stack) {
    return isVariantShield(stack.method_7909());
  }

  /**
   * Compares by identity against the three shield fields. A new shield variant must be added here
   * to be recognized.
   */
  public static boolean isVariantShield(class_1792 item) {
    return item == ROUND_SHIELD || item == SQUARE_SHIELD || item == KITE_SHIELD;
  }

  private static SpearItem createSpear(class_1832 material, boolean fireproof) {
    class_1792.class_1793 settings = new class_1792.class_1793().method_7889(1);
    // method_24359 returns the settings object, which is reassigned so the fireproof setting is
    // kept in the settings passed to SpearItem.
    if (fireproof) {
      settings = settings.method_24359();
    }
    // The five literal arguments (2.0F, 5.5F, 0.25F, 12, 10) are the same for every spear.
    // createHalberd passes 14 instead of 12 and uses its own damage, swing and charge tables.
    return new SpearItem(material, spearAttackDamageBonus(material), swingDurationFor(material), 2.0F, 5.5F, 0.25F, 12, 10,
        chargeDamageMultiplierFor(material), minSpeedForChargeDamage(material), minSpeedForDismount(material),
        engageWindowTicksFor(material), settings);
  }

  /**
   * Shares minSpeedForChargeDamage, minSpeedForDismount and engageWindowTicksFor with the spear.
   * Halberds have no fireproof option and always use plain settings limited to one per stack.
   */
  private static SpearItem createHalberd(class_1832 material) {
    return new SpearItem(material, halberdAttackDamageBonus(material), halberdSwingDurationFor(material), 2.0F, 5.5F, 0.25F, 14, 10,
        halberdChargeDamageMultiplierFor(material), minSpeedForChargeDamage(material), minSpeedForDismount(material),
        engageWindowTicksFor(material), new class_1792.class_1793().method_7889(1));
  }

  private static class_1792 createGreataxe(class_1832 material) {
    return new class_1743(material,
        new class_1792.class_1793().method_7889(1).method_57348(class_1743.method_57346(material, 7.0F, -3.0F)));
  }

  /**
   * The knife's method_7895 value comes straight from the material's method_8025, so changing a
   * material's value there also changes its knives and maces.
   */
  private static class_1792 createKnife(class_1832 material) {
    return new CustomMeleeWeaponItem(material, 1.0F, -1.8F, 2.5F,
        new class_1792.class_1793().method_7889(1).method_7895(material.method_8025()));
  }

  private static class_1792 createWarhammer(class_1832 material) {
    return new class_1743(material,
        new class_1792.class_1793().method_7889(1).method_57348(class_1743.method_57346(material, 8.0F, -3.45F)));
  }

  /**
   * Mace settings call method_7895 with the material's method_8025 but do not call method_7889.
   */
  private static class_1792 createMace(class_1832 material) {
    return new VariantMaceItem(material, 3.0F, -3.4F, smashDamageMultiplierFor(material),
        new class_1792.class_1793().method_7895(material.method_8025()));
  }

  /**
   * Each table is an identity chain over the same materials. Any material not listed falls through
   * to the final return. Worked example: class_1834.field_8923 returns 0.85F here, and steel
   * returns 1.0F.
   */
  private static float swingDurationFor(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 0.65F;
    } else if (material == class_1834.field_8927) {
      return 0.75F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 0.8F;
    } else if (material == class_1834.field_8929) {
      return 0.95F;
    } else if (material == class_1834.field_8923) {
      return 0.85F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 1.0F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 0.85F;
    } else if (material == class_1834.field_8930) {
      return 1.05F;
    } else {
      return 1.15F;
    }
  }

  /**
   * Worked example: steel returns 1.1F and class_1834.field_8930 returns 1.075F.
   * halberdChargeDamageMultiplierFor adds 0.1F to whatever is returned here.
   */
  private static float chargeDamageMultiplierFor(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 0.7F;
    } else if (material == class_1834.field_8927) {
      return 0.8F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 0.85F;
    } else if (material == class_1834.field_8929) {
      return 0.7F;
    } else if (material == class_1834.field_8923) {
      return 0.9F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 1.1F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 1.2F;
    } else if (material == class_1834.field_8930) {
      return 1.075F;
    } else {
      return 1.2F;
    }
  }

  /**
   * These values fall as the tiers rise, from 1.2F for class_1834.field_8922 to 0.95F for steel.
   * Stronger materials need less speed before charge damage applies.
   */
  private static float minSpeedForChargeDamage(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 1.2F;
    } else if (material == class_1834.field_8927) {
      return 1.15F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 1.1F;
    } else if (material == class_1834.field_8929) {
      return 1.1F;
    } else if (material == class_1834.field_8923) {
      return 1.0F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 0.95F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 0.9F;
    } else if (material == class_1834.field_8930) {
      return 0.95F;
    } else {
      return 0.9F;
    }
  }

  /**
   * Worked example: class_1834.field_8922 needs 2.4F, copper needs 2.1F and steel needs 1.9F.
   * Unlisted materials get 1.8F.
   */
  private static float minSpeedForDismount(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 2.4F;
    } else if (material == class_1834.field_8927) {
      return 2.2F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 2.1F;
    } else if (material == class_1834.field_8929) {
      return 2.2F;
    } else if (material == class_1834.field_8923) {
      return 2.0F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 1.9F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 1.7F;
    } else if (material == class_1834.field_8930) {
      return 1.9F;
    } else {
      return 1.8F;
    }
  }

  /**
   * This table is also used by halberdAttackDamageBonus, so every change here moves the halberd
   * bonus by the same amount.
   */
  private static float spearAttackDamageBonus(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 0.0F;
    } else if (material == class_1834.field_8927) {
      return 1.0F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 1.5F;
    } else if (material == class_1834.field_8929) {
      return 0.0F;
    } else if (material == class_1834.field_8923) {
      return 2.0F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 3.0F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 3.5F;
    } else if (material == class_1834.field_8930) {
      return 3.0F;
    } else {
      return 4.0F;
    }
  }

  /**
   * Worked example: steel gives 3.0F+1.0F=4.0F, and copper gives 1.5F+1.0F=2.5F.
   */
  private static float halberdAttackDamageBonus(class_1832 material) {
    return spearAttackDamageBonus(material) + 1.0F;
  }

  /**
   * This table lists its own values for the five halberd materials and has no entries for
   * class_1834.field_8929 or field_8930.
   */
  private static float halberdSwingDurationFor(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 0.9F;
    } else if (material == class_1834.field_8927) {
      return 1.0F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 1.05F;
    } else if (material == class_1834.field_8923) {
      return 1.1F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 1.2F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 1.3F;
    } else {
      // Materials not listed take the spear swing plus 0.2F. For example, class_1834.field_8930
      // would get 1.05F+0.2F=1.25F.
      return swingDurationFor(material) + 0.2F;
    }
  }

  private static float halberdChargeDamageMultiplierFor(class_1832 material) {
    return chargeDamageMultiplierFor(material) + 0.1F;
  }

  /**
   * The windows shrink as tiers rise: 100 for class_1834.field_8922, 80 for copper and
   * class_1834.field_8929, 60 for steel and class_1834.field_8930, and 50 for Valyrian and
   * unlisted materials.
   */
  private static int engageWindowTicksFor(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 100;
    } else if (material == class_1834.field_8927) {
      return 90;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 80;
    } else if (material == class_1834.field_8929) {
      return 80;
    } else if (material == class_1834.field_8923) {
      return 70;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 60;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 50;
    } else if (material == class_1834.field_8930) {
      return 60;
    } else {
      return 50;
    }
  }

  /**
   * Only createMace calls this. Unlisted materials get 1.0F, the same as class_1834.field_8923.
   */
  private static float smashDamageMultiplierFor(class_1832 material) {
    if (material == class_1834.field_8922) {
      return 0.65F;
    } else if (material == class_1834.field_8927) {
      return 0.8F;
    } else if (material == COPPER_TOOL_MATERIAL) {
      return 0.9F;
    } else if (material == class_1834.field_8923) {
      return 1.0F;
    } else if (material == STEEL_TOOL_MATERIAL) {
      return 1.15F;
    } else if (material == VALYRIAN_STEEL_TOOL_MATERIAL) {
      return 1.2F;
    } else {
      return 1.0F;
    }
  }
}
