// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/Items: the vanilla items the mod reads, registered in the item registry when this class
// loads, plus a block item for each stand-in vanilla block and a dye for each color. Ids are the
// vanilla ones where the stand-in knows them, "item_<field>" otherwise.
public class class_1802 {
    public static final class_1792 field_8162 = reg("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_16315 = reg("item_16315", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17346 = reg("campfire", new class_1747(class_2246.field_17350, new class_1792.class_1793()));
    /**
     * Hay block is a plain item in this stub, not a block item, so it places no block as it does
     * in the game.
     */
    public static final class_1792 field_17528 = reg("hay_block", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22021 = reg("item_22021", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27022 = reg("copper_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33400 = reg("raw_iron", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33401 = reg("raw_copper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33402 = reg("raw_gold", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8062 = reg("stone_axe", new class_1743(class_1834.field_8927, new class_1792.class_1793()));
    public static final class_1792 field_8077 = reg("item_8077", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8102 = reg("bow", new class_1753(new class_1792.class_1793().method_7895(384)));
    public static final class_1792 field_8107 = reg("arrow", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8118 = reg("oak_planks", new class_1747(class_2246.field_10161, new class_1792.class_1793()));
    /**
     * Jungle log is likewise a plain item here, though the other logs are block items, as they all
     * are in the game.
     */
    public static final class_1792 field_8125 = reg("jungle_log", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8167 = reg("wooden_hoe", new class_1794(class_1834.field_8922, new class_1792.class_1793()));
    public static final class_1792 field_8170 = reg("birch_log", new class_1747(class_2246.field_10511, new class_1792.class_1793()));
    public static final class_1792 field_8175 = reg("saddle", new class_1792(new class_1792.class_1793().method_7889(1)) {
        @Override
        public class_1269 method_7847(class_1799 arg0, class_1657 arg1, class_1309 arg2, class_1268 arg3) {  // useOnEntity: saddles a living saddleable that can take one, with one saddle from the stack
            if (!(arg2 instanceof class_5146 saddleable) || !arg2.method_5805() || saddleable.method_6725() || !saddleable.method_6765()) return class_1269.field_5811;
            if (!arg1.method_37908().field_9236) {
                saddleable.method_6576(arg0.method_46651(1), class_3419.field_15254);
                arg0.method_7934(1);
            }
            return class_1269.field_5812;
        }
    });
    /**
     * Carrot, bread, potato, and baked potato in the static block, all get nutrition 4 and
     * saturation modifier 0.5 here, while the game gives each its own values, such as 5 nutrition
     * for bread.
     */
    public static final class_1792 field_8179 = reg("carrot", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(4).method_19237(0.5F).method_19242())));
    /**
     * All armor pieces here share one material constant and 165 durability, while in the game
     * durability and material differ by piece and material, so leather armor wears out much sooner
     * there.
     */
    public static final class_1792 field_8218 = reg("chainmail_leggings", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8229 = reg("bread", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(4).method_19237(0.5F).method_19242())));
    public static final class_1792 field_8255 = reg("item_8255", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8267 = reg("leather_helmet", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8283 = reg("chainmail_helmet", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8288 = reg("item_8288", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8313 = reg("chainmail_boots", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8370 = reg("leather_boots", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8371 = reg("iron_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793()));
    public static final class_1792 field_8387 = reg("stone_pickaxe", new class_1810(class_1834.field_8927, new class_1792.class_1793()));
    public static final class_1792 field_8396 = reg("iron_leggings", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8397 = reg("gold_nugget", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8399 = reg("crossbow", new class_1764(new class_1792.class_1793().method_7895(465)));
    public static final class_1792 field_8403 = reg("iron_pickaxe", new class_1810(class_1834.field_8923, new class_1792.class_1793()));
    public static final class_1792 field_8406 = reg("wooden_axe", new class_1743(class_1834.field_8922, new class_1792.class_1793()));
    public static final class_1792 field_8407 = reg("paper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8428 = reg("bowl", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8431 = reg("stone_hoe", new class_1794(class_1834.field_8927, new class_1792.class_1793()));
    public static final class_1792 field_8475 = reg("iron_axe", new class_1743(class_1834.field_8923, new class_1792.class_1793()));
    public static final class_1792 field_8477 = reg("diamond", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8494 = reg("gold_block", new class_1747(class_2246.field_10205, new class_1792.class_1793()));
    public static final class_1792 field_8523 = reg("iron_chestplate", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8529 = reg("book", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8560 = reg("item_8560", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8567 = reg("potato", new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19238(4).method_19237(0.5F).method_19242())));
    public static final class_1792 field_8570 = reg("leather_leggings", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41936, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8577 = reg("leather_chestplate", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8578 = reg("item_8578", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8583 = reg("oak_log", new class_1747(class_2246.field_10431, new class_1792.class_1793()));
    public static final class_1792 field_8598 = reg("enchanted_book", new class_1772(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8600 = reg("stick", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8606 = reg("item_8606", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8609 = reg("iron_hoe", new class_1794(class_1834.field_8923, new class_1792.class_1793()));
    public static final class_1792 field_8620 = reg("iron_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8647 = reg("wooden_pickaxe", new class_1810(class_1834.field_8922, new class_1792.class_1793()));
    public static final class_1792 field_8652 = reg("dark_oak_log", new class_1747(class_2246.field_10010, new class_1792.class_1793()));
    public static final class_1792 field_8657 = reg("item_8657", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8660 = reg("iron_boots", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8674 = reg("item_8674", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8675 = reg("item_8675", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8684 = reg("spruce_log", new class_1747(class_2246.field_10037, new class_1792.class_1793()));
    public static final class_1792 field_8687 = reg("emerald", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8695 = reg("gold_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8713 = reg("coal", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8719 = reg("item_8719", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8743 = reg("iron_helmet", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41934, new class_1792.class_1793().method_7895(165)));
    public static final class_1792 field_8745 = reg("leather", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8789 = reg("red_bed", new class_1747(class_7923.field_41175.method_10223(class_2960.method_60656("red_bed")), new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8807 = reg("item_8807", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8820 = reg("acacia_log", new class_1747(class_2246.field_10533, new class_1792.class_1793()));
    public static final class_1792 field_8861 = reg("wheat", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8862 = reg("item_8862", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8865 = reg("item_8865", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8868 = reg("item_8868", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8873 = reg("chainmail_chestplate", new class_1738(class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7895(165)));

    static {
        class_2246.field_10124.hashCode();
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            // Each minecraft block whose id has no item yet, except blocks whose default state is
            // air and the two excluded ones, gets a plain block item under the block's own id,
            // even where the game gives that block no item.
            if (!id.method_12836().equals("minecraft") || block.method_9564().method_26215() || block == class_2246.field_10382 || block == class_2246.field_10164 || class_7923.field_41178.method_10250(id)) continue;
            class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
        }
        // Vanilla items the data files (and the mod's ship materials and settlers' wood) name, beyond the ones above.
        for (String path : new String[] {"coal", "raw_iron", "wheat", "paper", "book", "map", "chest", "oak_fence", "birch_planks", "acacia_planks", "dark_oak_planks"}) {
            if (!class_7923.field_41178.method_10250(class_2960.method_60656(path))) reg(path, new class_1792(new class_1792.class_1793()));
        }
        for (String path : new String[] {"bread", "potato", "carrot", "baked_potato"}) {
            if (!class_7923.field_41178.method_10250(class_2960.method_60656(path))) reg(path, new class_1792(new class_1792.class_1793()
                    .method_19265(new class_4174.class_4175().method_19238(4).method_19237(0.5F).method_19242())));
        }
        // The game's meats and fish, raw and cooked, with their nutrition and saturation modifier
        // (the stand-in's campfire recipes and meat tag name them).
        Object[][] meats = {{"beef", 3, 0.3F}, {"cooked_beef", 8, 0.8F}, {"porkchop", 3, 0.3F}, {"cooked_porkchop", 8, 0.8F},
                {"chicken", 2, 0.3F}, {"cooked_chicken", 6, 0.6F}, {"mutton", 2, 0.3F}, {"cooked_mutton", 6, 0.8F},
                {"rabbit", 3, 0.3F}, {"cooked_rabbit", 5, 0.6F}, {"cod", 2, 0.1F}, {"cooked_cod", 5, 0.6F}, {"rotten_flesh", 4, 0.1F}};
        // Meats here keep the game's nutrition and saturation numbers but carry no status effects,
        // so rotten flesh and raw chicken never give Hunger as they can in the game.
        for (Object[] meat : meats) {
            reg((String) meat[0], new class_1792(new class_1792.class_1793()
                    .method_19265(new class_4174.class_4175().method_19238((Integer) meat[1]).method_19237((Float) meat[2]).method_19242())));
        }
        if (!class_7923.field_41178.method_10250(class_2960.method_60656("stone_sword"))) reg("stone_sword", new class_1829(class_1834.field_8927, new class_1792.class_1793()));
        for (class_1767 color : class_1767.values()) {
            reg(color.method_7792() + "_dye", new class_1769(color, new class_1792.class_1793()));
        }
    }

    private static class_1792 reg(String path, class_1792 item) {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), item);
        return item;
    }
}
