// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Objects;
import java.util.function.BiConsumer;

// yarn: item/ItemStack: an item, a count and components (the item's defaults plus changes).
public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0, new class_9335(class_9323.EMPTY));  // EMPTY
    /**
     * Only the item id and count are sent in this stub, while the game's codec also sends the
     * component changes, so damage or a custom name is lost in transit here.
     */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56438(  // PACKET_CODEC: item id and count
            (stack, buf) -> {
                buf.method_10804(stack.method_7960() ? 0 : stack.count);
                if (!stack.method_7960()) buf.method_10812(class_7923.field_41178.method_10221(stack.item));
            },
            buf -> {
                int count = buf.method_10816();
                return count <= 0 ? field_8037 : new class_1799(class_7923.field_41178.method_10223(buf.method_10810()), count);
            });

    private final class_1792 item;
    private int count;
    final class_9335 field_49270;  // components
    private class_1297 holder;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item, count, new class_9335(item == null ? class_9323.EMPTY : item.method_8389().getComponents()));
    }

    private class_1799(class_1935 item, int count, class_9335 components) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
        this.field_49270 = components;
    }

    public class_9323 getComponents() { return field_49270; }
    public class_9323 method_58658() { return method_7960() ? class_9323.EMPTY : item.getComponents(); }  // getDefaultComponents

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }  // isEmpty
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }  // getItem
    public boolean method_31574(class_1792 arg0) { return method_7909() == arg0; }  // isOf

    public boolean method_31573(class_6862<class_1792> arg0) {  // isIn
        return class_7923.field_41178.method_47983(method_7909()).method_40228().anyMatch(arg0::equals);
    }

    public int method_7947() { return method_7960() ? 0 : count; }  // getCount
    public void method_7939(int arg0) { count = arg0; }  // setCount
    public void method_7933(int arg0) { count += arg0; }  // increment
    public void method_7934(int arg0) { count -= arg0; }  // decrement

    public void method_57008(int arg0, class_1309 arg1) {  // decrementUnlessCreative
        if (!(arg1 instanceof class_1657 player && player.method_7337())) method_7934(arg0);
    }

    /**
     * The limit comes from the item's settings here, while the game reads the stack's max stack
     * size component.
     */
    public int method_7914() { return method_7960() ? 64 : item.getMaxCount(); }  // getMaxCount
    public boolean method_7963() { return method_57825(class_9334.field_50072, 0) > 0; }  // isDamageable

    /**
     * This stub applies no Unbreaking reduction and runs no break sound or break callback, unlike
     * the game.
     */
    public void method_7970(int arg0, class_1309 arg1, class_1304 arg2) {  // damage
        if (!method_7963() || arg0 <= 0 || arg1 instanceof class_1657 p && p.method_7337()) return;
        int damage = method_57825(class_9334.field_49629, 0) + arg0;
        if (damage >= method_57825(class_9334.field_50072, 0)) {
            method_7934(1);
            method_57379(class_9334.field_49629, 0);
        } else {
            method_57379(class_9334.field_49629, damage);
        }
    }

    public <T> T method_57379(class_9331<? super T> arg0, T arg1) { return field_49270.method_57938(arg0, arg1); }  // set
    public <T> T method_57381(class_9331<? extends T> arg0) { return field_49270.remove(arg0); }  // remove
    public void method_57365(class_9323 arg0) { arg0.toMap().forEach((k, v) -> field_49270.method_57938(cast(k), v)); }  // applyComponentsFrom
    public void method_59692(class_9326 arg0) { field_49270.applyChanges(arg0); }  // applyChanges
    public void method_57366(class_9326 arg0) { field_49270.applyChanges(arg0); }  // applyUnvalidatedChanges

    @SuppressWarnings("unchecked")
    private static class_9331<Object> cast(class_9331<?> type) { return (class_9331<Object>) type; }

    public class_1799 method_7972() {  // copy
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count, field_49270.copy());
        return copy;
    }

    public class_1799 method_46651(int arg0) {  // copyWithCount
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(arg0);
        return copy;
    }

    public static boolean method_31577(class_1799 arg0, class_1799 arg1) {  // areItemsAndComponentsEqual
        return arg0.method_7909() == arg1.method_7909() && Objects.equals(arg0.field_49270.toMap(), arg1.field_49270.toMap());
    }

    public class_2561 method_7964() {  // getName
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    /**
     * Glint here follows enchantments only, while the game also honours the glint override
     * component.
     */
    public boolean method_7958() { return !method_57825(class_9334.field_49633, class_9304.field_49385).method_57534().isEmpty(); }  // hasGlint
    public class_1799 method_7910(class_1937 arg0, class_1309 arg1) { return method_7909().method_7861(this, arg0, arg1); }  // finishUsing
    public int method_7935(class_1309 arg0) { return method_7909().method_7881(this, arg0); }  // getMaxUseTime
    /**
     * Every block mines at speed 1 here, whatever the tool, while the game asks the item's tool
     * component.
     */
    public float method_7924(class_2680 arg0) { return 1.0F; }  // getMiningSpeedMultiplier
    public void method_7982(class_1937 arg0, class_1657 arg1, int arg2) { }  // onCraftByPlayer

    public void method_57354(class_1304 arg0, BiConsumer<class_6880<class_1320>, class_1322> arg1) {  // applyAttributeModifiers: the stack's own, else its item's
        class_9285 own = method_57825(class_9334.field_49636, class_9285.field_49326);
        (own.comp_2393().isEmpty() ? method_7909().method_7844() : own).method_57482(arg0, arg1);
    }

    public class_1297 method_27319() { return holder; }  // getHolder
    public void method_27320(class_1297 arg0) { holder = arg0; }  // setHolder
    public class_1533 method_7945() { return holder instanceof class_1533 frame ? frame : null; }  // getFrame

    // Saved as {id, count, components}; the components are kept as the stack's own objects.
    private record SavedComponents(class_9326 changes) implements class_2520 {
        public class_2520 method_10707() { return this; }
    }

    /**
     * The components entry holds the change set as a wrapped object rather than the encoded NBT
     * the game writes.
     */
    public class_2520 method_57358(class_7225.class_7874 arg0) {  // encode
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        nbt.method_10566("components", new SavedComponents(field_49270.getChanges()));
        return nbt;
    }

    public static class_1799 method_57359(class_7225.class_7874 arg0, class_2487 arg1) {  // fromNbtOrEmpty
        class_2960 id = class_2960.method_12829(arg1.method_10558("id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) return field_8037;
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), arg1.method_10545("count") ? arg1.method_10550("count") : 1);
        if (arg1.method_10580("components") instanceof SavedComponents saved) stack.method_59692(saved.changes());
        return stack;
    }

    @Override
    public String toString() { return method_7947() + " " + method_7909(); }
}
