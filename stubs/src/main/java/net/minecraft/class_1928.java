// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/GameRules
public class class_1928 {
    // Rule types added through registerRule (Fabric's GameRuleRegistry); each instance makes its
    // rules from them on first use.
    private static final java.util.Map<class_4313<?>, class_4314<?>> RULE_TYPES = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<class_4313<?>, Object> rules = new java.util.concurrent.ConcurrentHashMap<>();
    public static final class_1928.class_4313<class_1928.class_4310> field_19393 = registerRule("doEntityDrops", class_5198.field_24098, new class_4314<>(() -> new class_4310(true)));  // DO_ENTITY_DROPS
    public static final class_1928.class_4313<class_1928.IntRule> RANDOM_TICK_SPEED = registerRule("randomTickSpeed", class_5198.field_24098, new class_4314<>(() -> new IntRule(3)));  // random ticks a section gets each tick
    public static final class_1928.class_4313<class_1928.IntRule> field_28357 = registerRule("playersSleepingPercentage", class_5198.field_24098, new class_4314<>(() -> new IntRule(100)));  // PLAYERS_SLEEPING_PERCENTAGE

    public static <T extends class_4315<T>> class_4313<T> registerRule(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category);
        for (class_4313<?> existing : RULE_TYPES.keySet()) {
            if (existing.getName().equals(name)) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
        }
        RULE_TYPES.put(key, type);
        return key;
    }

    public Object getRule(class_4313<?> key) {
        class_4314<?> type = key == null ? null : RULE_TYPES.get(key);
        return type == null ? null : rules.computeIfAbsent(key, k -> type.createRule());
    }

    /**
     * An unregistered or null key gives false here, and 0 from getInt, where the game's GameRules
     * fails on the missing rule instead of returning a default.
     */
    public boolean method_8355(class_1928.class_4313 arg0) { return getRule(arg0) instanceof class_4310 rule && rule.get(); }  // getBoolean
    public int method_8356(class_1928.class_4313 arg0) { return getRule(arg0) instanceof IntRule rule ? rule.get() : 0; }  // getInt

    // yarn: world/GameRules$IntRule
    public static class IntRule extends class_4315<IntRule> {
        private int value;
        public IntRule(int value) { this.value = value; }
        public int get() { return value; }
        /**
         * This only stores the value; the game's set also takes the server and runs the rule's
         * change callback.
         */
        public void set(int value) { this.value = value; }
    }
    public abstract static class class_4315<T extends class_4315<T>> {
    }
    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;
        public class_4310(boolean value) { this.value = value; }
        public boolean get() { return value; }
        public void set(boolean value) { this.value = value; }
    }
    public static class class_4313<T> {
        private final String name;
        private final class_5198 category;
        public class_4313(String name, class_5198 category) { this.name = name; this.category = category; }
        public String getName() { return name; }
        public class_5198 getCategory() { return category; }
        @Override public String toString() { return name; }
    }
    public static class class_4314<T> {
        private final java.util.function.Supplier<T> factory;
        public class_4314(java.util.function.Supplier<T> factory) { this.factory = factory; }
        public T createRule() { return factory.get(); }
    }
    public enum class_5198 {
        field_24098;
    }
}
