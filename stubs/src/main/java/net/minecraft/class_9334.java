// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: component/DataComponentTypes (the kinds of item components the mod reads or sets)
public class class_9334 {
    public static final class_9331<class_8053> field_49607 = create("trim");  // TRIM
    public static final class_9331<class_9307> field_49619 = create("banner_patterns");  // BANNER_PATTERNS
    public static final class_9331<class_1767> field_49620 = create("base_color");  // BASE_COLOR
    public static final class_9331<class_9275> field_49623 = create("block_state");  // BLOCK_STATE
    public static final class_9331<class_9279> field_49628 = create("custom_data");  // CUSTOM_DATA
    public static final class_9331<Integer> field_49629 = create("damage");  // DAMAGE
    public static final class_9331<class_2561> field_49631 = create("custom_name");  // CUSTOM_NAME
    public static final class_9331<class_9290> field_49632 = create("lore");  // LORE
    public static final class_9331<class_9304> field_49633 = create("enchantments");  // ENCHANTMENTS
    public static final class_9331<class_9285> field_49636 = create("attribute_modifiers");  // ATTRIBUTE_MODIFIERS
    public static final class_9331<class_9280> field_49637 = create("custom_model_data");  // CUSTOM_MODEL_DATA
    public static final class_9331<class_9304> field_49643 = create("stored_enchantments");  // STORED_ENCHANTMENTS
    public static final class_9331<class_9282> field_49644 = create("dyed_color");  // DYED_COLOR
    public static final class_9331<Integer> field_50072 = create("max_damage");  // MAX_DAMAGE
    public static final class_9331<class_4174> field_50075 = create("food");  // FOOD
    public static final class_9331<class_9424> field_50077 = create("tool");  // TOOL

    /**
     * Unlike the game, these types have no codec and are never put in the component type registry;
     * only the name is kept.
     */
    private static <T> class_9331<T> create(String name) { return new class_9331<>(name); }
}
