// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

// yarn: entity/data/TrackedDataHandlerRegistry
public class class_2943 {
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean");  // BOOLEAN
    public static final class_2941<Integer> field_13327 = new class_2941<>("int");  // INTEGER
    public static final class_2941<Long> field_39965 = new class_2941<>("long");  // LONG
    public static final class_2941<Float> field_13320 = new class_2941<>("float");  // FLOAT
    public static final class_2941<String> field_13326 = new class_2941<>("string");  // STRING
    public static final class_2941<class_2338> field_13324 = new class_2941<>("block_pos");  // BLOCK_POS
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>("optional_uuid");  // OPTIONAL_UUID
}
