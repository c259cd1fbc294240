// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: state/property/Properties
public class class_2741 {
    public static final class_2753 field_12481 = class_2753.of("facing",  // HORIZONTAL_FACING
            List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
    public static final class_2746 field_12484 = class_2746.method_11825("powered");  // POWERED
    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15);  // ROTATION
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);  // DOUBLE_BLOCK_HALF
    public static final class_2758 field_37654 = class_2758.method_11867("age", 0, 4);  // AGE_4
}
