// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// yarn: item/Item. The settings become the item's default components; the behaviour methods
// default to doing nothing and passing.
public class class_1792 implements class_1935 {
    private static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();
    public static final class_2960 field_8006 = class_2960.method_60656("base_attack_damage");  // BASE_ATTACK_DAMAGE_MODIFIER_ID
    public static final class_2960 field_8001 = class_2960.method_60656("base_attack_speed");  // BASE_ATTACK_SPEED_MODIFIER_ID

    private final class_9323 components;
    private final int maxCount;
    private final class_1792 recipeRemainder;
    private String translationKey;

    public class_1792(class_1792.class_1793 settings) {
        this.components = class_9323.of(settings.components);
        this.maxCount = settings.maxCount;
        this.recipeRemainder = settings.recipeRemainder;
    }

    static class_1792 blockItem(class_2248 block) {
        class_1792 air = class_1802.field_8162;  // the vanilla items (and block items) are in once Items is loaded
        class_1792 item = BLOCK_ITEMS.get(block);
        return item != null ? item : air;
    }

    static void putBlockItem(class_2248 block, class_1792 item) { BLOCK_ITEMS.put(block, item); }

    public class_9323 getComponents() { return components; }
    public int getMaxCount() { return maxCount; }
    public class_1792 getRecipeRemainder() { return recipeRemainder; }
    public class_1792 method_8389() { return this; }  // asItem

    protected String getTranslationKey() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41178.method_10221(this);
            translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public class_2561 method_7848() { return class_2561.method_43471(getTranslationKey()); }  // getName
    public class_2561 method_7864(class_1799 arg0) { return method_7848(); }  // getName(stack)

    public class_1271<class_1799> method_7836(class_1937 arg0, class_1657 arg1, class_1268 arg2) {  // use
        class_1799 stack = arg1.method_5998(arg2);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food != null && (arg1.method_7332(food.comp_2493()))) {
            arg1.method_6019(arg2);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    public class_1269 method_7884(class_1838 arg0) { return class_1269.field_5811; }  // useOnBlock
    public class_1269 method_7847(class_1799 arg0, class_1657 arg1, class_1309 arg2, class_1268 arg3) { return class_1269.field_5811; }  // useOnEntity

    public class_1799 method_7861(class_1799 arg0, class_1937 arg1, class_1309 arg2) {  // finishUsing: food is eaten
        class_4174 food = arg0.method_57824(class_9334.field_50075);
        return food != null ? arg2.method_18866(arg1, arg0, food) : arg0;
    }

    public class_1839 method_7853(class_1799 arg0) { return arg0.method_57826(class_9334.field_50075) ? class_1839.EAT : class_1839.NONE; }  // getUseAction
    /**
     * Any food stack gets a fixed 32-tick use time here, while the game takes the eating time from
     * the food component, so foods set to eat faster or slower still take 32 ticks in this stub.
     */
    public int method_7881(class_1799 arg0, class_1309 arg1) { return arg0.method_57826(class_9334.field_50075) ? 32 : 0; }  // getMaxUseTime
    public void method_7852(class_1937 arg0, class_1309 arg1, class_1799 arg2, int arg3) { }  // usageTick
    public void method_7840(class_1799 arg0, class_1937 arg1, class_1309 arg2, int arg3) { }  // onStoppedUsing
    public void method_7888(class_1799 arg0, class_1937 arg1, class_1297 arg2, int arg3, boolean arg4) { }  // inventoryTick
    public void method_7851(class_1799 arg0, class_1792.class_9635 arg1, List<class_2561> arg2, class_1836 arg3) { }  // appendTooltip
    public boolean method_7873(class_1799 arg0, class_1309 arg1, class_1309 arg2) { return false; }  // postHit
    public void method_59978(class_1799 arg0, class_1309 arg1, class_1309 arg2) { }  // postDamageEntity
    public float method_58403(class_1297 arg0, float arg1, class_1282 arg2) { return 0.0F; }  // getBonusAttackDamage
    public boolean method_7885(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3) { return true; }  // canMine
    public boolean method_7878(class_1799 arg0, class_1799 arg1) { return false; }  // canRepair
    public boolean method_7870(class_1799 arg0) { return maxCount == 1 && arg0.method_7963(); }  // isEnchantable
    public int method_7837() { return 0; }  // getEnchantability
    public class_9285 method_7844() { return class_9285.field_49326; }  // getAttributeModifiers
    /**
     * Eating and drinking return the same sound in this stub, while the game plays a separate
     * drinking sound.
     */
    public class_3414 method_21830() { return class_3417.field_14559; }  // getEatSound
    public class_3414 method_21831() { return class_3417.field_14559; }  // getDrinkSound

    /**
     * The reach is fixed at 5 blocks here, while the game scales the look vector by the player's
     * block interaction range.
     */
    protected static class_3965 method_7872(class_1937 arg0, class_1657 arg1, class_3959.class_242 arg2) {  // raycast: 5 blocks along the look
        class_243 eye = arg1.method_33571();
        class_243 end = eye.method_1019(arg1.method_5828(1.0F).method_1021(5.0));
        return arg0.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, arg2, arg1));
    }

    @Override
    public String toString() { return class_7923.field_41178.method_10221(this).toString(); }

    // yarn: item/Item$Settings
    public static class class_1793 {
        final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
        int maxCount = 64;
        class_1792 recipeRemainder;

        public class_1792.class_1793 method_7889(int arg0) { maxCount = arg0; return this; }  // maxCount

        public class_1792.class_1793 method_7895(int arg0) {  // maxDamage
            maxCount = 1;
            components.put(class_9334.field_50072, arg0);
            components.put(class_9334.field_49629, 0);
            return this;
        }

        public class_1792.class_1793 method_19265(class_4174 arg0) { return method_57349(class_9334.field_50075, arg0); }  // food
        /**
         * Fireproof changes nothing in this stub, so such items burn like any other, while the
         * game adds the fire-resistant component.
         */
        public class_1792.class_1793 method_24359() { return this; }  // fireproof
        public class_1792.class_1793 method_57348(class_9285 arg0) { return method_57349(class_9334.field_49636, arg0); }  // attributeModifiers
        public class_1792.class_1793 method_7896(class_1792 arg0) { recipeRemainder = arg0; return this; }  // recipeRemainder

        public <T> class_1792.class_1793 method_57349(class_9331<T> arg0, T arg1) {  // component
            components.put(arg0, arg1);
            return this;
        }
    }

    // yarn: item/Item$TooltipContext
    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() { };
    }
}
