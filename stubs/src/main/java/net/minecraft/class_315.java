// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): GameOptions; holds the key
// bindings the mod and the keyboard input read, the hidden-HUD flag and the camera perspective. A
// plain host class written from the mod's calls.
package net.minecraft;

public class class_315 {
    public final class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, 69, "key.categories.inventory");  // inventoryKey
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, "key.categories.movement");  // sneakKey
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, "key.categories.movement");  // rightKey
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, "key.categories.movement");  // backKey
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, "key.categories.movement");  // forwardKey
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, "key.categories.movement");  // jumpKey
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");  // useKey
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, "key.categories.movement");  // leftKey
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, 341, "key.categories.movement");  // sprintKey
    public boolean field_1842;  // hudHidden
    /**
     * Stays first person, with no setter, unlike Minecraft, where the perspective key changes it.
     */
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() { return this.perspective; }  // getPerspective
}
