// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/EntityType (vanilla types the mod uses are registered when this class loads)
public class class_1299<T extends class_1297> {
    /**
     * Only these four types are registered here; Minecraft registers every vanilla entity type
     * when this class loads.
     */
    public static final class_1299<class_1667> field_6122 = register("arrow", new class_1299<>(class_1667::new, class_1311.field_17715, class_4048.method_18385(0.5F, 0.5F)));  // ARROW
    public static final class_1299<class_1498> field_6139 = register("horse", new class_1299<>(class_1498::new, class_1311.field_6294, class_4048.method_18385(1.3965F, 1.6F)));  // HORSE
    static final class_1299<class_1542> ITEM = register("item", new class_1299<>(class_1542::new, class_1311.field_17715, class_4048.method_18385(0.25F, 0.25F)));
    static final class_1299<class_3222> PLAYER = register("player", new class_1299<>(null, class_1311.field_17715, class_4048.method_18385(0.6F, 1.8F)));

    private static <T extends class_1297> class_1299<T> register(String path, class_1299<T> type) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(path), type);
    }
    private final class_1299.class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;

    // Made by Fabric's FabricEntityTypeBuilder.build().
    public class_1299(class_1299.class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    public class_1311 getSpawnGroup() { return spawnGroup; }
    public class_4048 method_18386() { return dimensions; }  // getDimensions
    public String method_35050() { return class_7923.field_41177.method_10221(this).method_12832(); }  // getUntranslatedName

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "entity." + id.method_12836() + "." + id.method_12832();
    }
    public T method_5883(class_1937 arg0) { return factory == null ? null : factory.create(this, arg0); }  // create
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
