// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

// yarn: block/AbstractBlock. The state-taking methods are what a block does for its states; the
// defaults: a full cube, nothing happens on use, the state is kept on rotate and mirror.
public abstract class class_4970 {
    protected final class_4970.class_2251 settings;

    public class_4970(class_4970.class_2251 settings) {
        this.settings = settings;
    }

    protected abstract MapCodec<? extends class_4970> method_53969();  // getCodec

    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> arg0) {  // createCodec
        return RecordCodecBuilder.mapCodec(instance -> instance.group(class_4970.<B>method_54096()).apply(instance, arg0));
    }

    protected static <B extends class_4970> RecordCodecBuilder<B, class_4970.class_2251> method_54096() {  // createSettingsCodec
        return RecordCodecBuilder.of(block -> block.settings, MapCodec.unit(class_4970.class_2251.method_9637()));
    }

    public class_1792 method_8389() { return class_1792.blockItem((class_2248) this); }  // asItem

    protected class_3908 method_17454(class_2680 arg0, class_1937 arg1, class_2338 arg2) { return null; }  // createScreenHandlerFactory
    protected class_9062 method_55765(class_1799 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3, class_1657 arg4, class_1268 arg5, class_3965 arg6) { return class_9062.field_47731; }  // onUseWithItem
    protected class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) { return class_1269.field_5811; }  // onUse
    /**
     * Ignores the navigation type and answers from collidable alone, while the game's default
     * decides by type: for land and air by whether the state is a full cube, and for water by its
     * fluid.
     */
    protected boolean method_9516(class_2680 arg0, class_10 arg1) { return !settings.collidable; }  // canPathfindThrough
    protected class_265 method_9530(class_2680 arg0, class_1922 arg1, class_2338 arg2, class_3726 arg3) { return class_259.method_1077(); }  // getOutlineShape
    protected class_265 method_9549(class_2680 arg0, class_1922 arg1, class_2338 arg2, class_3726 arg3) {  // getCollisionShape
        return settings.collidable ? arg0.method_26172(arg1, arg2, arg3) : class_259.method_1073();
    }
    protected class_265 method_26159(class_2680 arg0, class_1922 arg1, class_2338 arg2, class_3726 arg3) { return method_9549(arg0, arg1, arg2, arg3); }  // getCameraCollisionShape
    protected void method_9536(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_2680 arg3, boolean arg4) {  // onStateReplaced
        if (arg0.method_31709() && !arg0.method_27852(arg3.method_26204())) arg1.removeBlockEntity(arg2);
    }
    protected boolean method_9558(class_2680 arg0, class_4538 arg1, class_2338 arg2) { return true; }  // canPlaceAt
    protected class_2680 method_9569(class_2680 arg0, class_2415 arg1) { return arg0; }  // mirror
    protected class_2680 method_9598(class_2680 arg0, class_2470 arg1) { return arg0; }  // rotate
    protected void method_9588(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) { }  // scheduledTick
    protected boolean method_9542(class_2680 arg0) { return settings.randomTicks; }  // hasRandomTicks
    protected void method_9514(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) { }  // randomTick
    protected class_2464 method_9604(class_2680 arg0) { return class_2464.field_11458; }  // getRenderType
    protected void method_9612(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_2248 arg3, class_2338 arg4, boolean arg5) { }  // neighborUpdate

    // yarn: block/AbstractBlock$Settings: what the block was built with.
    public static class class_2251 {
        boolean collidable = true;
        boolean opaque = true;
        boolean requiresTool;
        boolean dropsNothing;
        boolean randomTicks;
        boolean air;
        boolean replaceable;
        float hardness;
        float resistance;
        class_3620 mapColor = class_3620.field_16023;
        class_3619 pistonBehavior = class_3619.field_15971;
        class_2498 soundGroup = class_2498.field_11544;

        public static class_4970.class_2251 method_9637() { return new class_2251(); }  // create

        public static class_4970.class_2251 method_9630(class_4970 arg0) {  // copy
            class_2251 s = new class_2251(), o = arg0.settings;
            s.collidable = o.collidable;
            s.opaque = o.opaque;
            s.requiresTool = o.requiresTool;
            s.dropsNothing = o.dropsNothing;
            s.randomTicks = o.randomTicks;
            s.air = o.air;
            s.replaceable = o.replaceable;
            s.hardness = o.hardness;
            s.resistance = o.resistance;
            s.mapColor = o.mapColor;
            s.pistonBehavior = o.pistonBehavior;
            s.soundGroup = o.soundGroup;
            return s;
        }

        public class_4970.class_2251 method_22488() { opaque = false; return this; }  // nonOpaque
        public class_4970.class_2251 method_29292() { requiresTool = true; return this; }  // requiresTool
        public class_4970.class_2251 method_31710(class_3620 arg0) { mapColor = arg0; return this; }  // mapColor
        public class_4970.class_2251 method_42327() { dropsNothing = true; return this; }  // dropsNothing
        public class_4970.class_2251 method_50012(class_3619 arg0) { pistonBehavior = arg0; return this; }  // pistonBehavior
        public class_4970.class_2251 method_9618() { return method_9629(0.0F, 0.0F); }  // breakInstantly
        public class_4970.class_2251 method_9626(class_2498 arg0) { soundGroup = arg0; return this; }  // sounds
        public class_4970.class_2251 method_9629(float arg0, float arg1) { hardness = arg0; resistance = arg1; return this; }  // strength
        public class_4970.class_2251 method_9632(float arg0) { return method_9629(arg0, arg0); }  // strength
        public class_4970.class_2251 method_9634() { collidable = false; opaque = false; return this; }  // noCollision
        public class_4970.class_2251 method_9640() { randomTicks = true; return this; }  // ticksRandomly

        class_2251 air() { air = true; replaceable = true; collidable = false; opaque = false; return this; }
        class_2251 replaceable() { replaceable = true; return this; }
    }

    // yarn: block/AbstractBlock$AbstractBlockState: asks its block for everything.
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 owner, java.util.Map<class_2769<?>, Comparable<?>> values, class_2689<class_2248, class_2680> manager) {
            super(owner, values, manager);
        }

        private class_2680 self() { return (class_2680) this; }

        public class_2248 method_26204() { return owner; }  // getBlock
        public boolean method_27852(class_2248 arg0) { return owner == arg0; }  // isOf
        public boolean method_26215() { return owner.settings.air; }  // isAir
        public boolean method_45474() { return owner.settings.replaceable; }  // isReplaceable
        /**
         * Ignores the placement context, unlike the game, where a replaceable block also refuses
         * replacement when the held stack is the block's own item.
         */
        public boolean method_26166(class_1750 arg0) { return method_45474(); }  // canReplace
        public boolean method_51366() { return owner.settings.collidable && !owner.settings.air; }  // blocksMovement
        public boolean method_31709() { return owner instanceof class_2343; }  // hasBlockEntity
        public class_2498 method_26231() { return owner.settings.soundGroup; }  // getSoundGroup

        public boolean method_26164(class_6862<class_2248> arg0) {  // isIn
            return class_7923.field_41175.method_47983(owner).method_40228().anyMatch(arg0::equals);
        }

        public boolean method_26212(class_1922 arg0, class_2338 arg1) {  // isSolidBlock
            return owner.settings.opaque && !method_26220(arg0, arg1).method_1110();
        }

        public class_265 method_26172(class_1922 arg0, class_2338 arg1, class_3726 arg2) { return owner.method_9530(self(), arg0, arg1, arg2); }  // getOutlineShape
        public class_265 method_26194(class_1922 arg0, class_2338 arg1, class_3726 arg2) { return owner.method_9549(self(), arg0, arg1, arg2); }  // getCollisionShape
        public class_265 method_26220(class_1922 arg0, class_2338 arg1) { return method_26194(arg0, arg1, class_3726.ABSENT); }  // getCollisionShape
        public boolean method_26184(class_4538 arg0, class_2338 arg1) { return owner.method_9558(self(), arg0, arg1); }  // canPlaceAt
        public class_2680 method_26186(class_2470 arg0) { return owner.method_9598(self(), arg0); }  // rotate
        public class_3908 method_26196(class_1937 arg0, class_2338 arg1) { return owner.method_17454(self(), arg0, arg1); }  // createScreenHandlerFactory

        public class_3610 method_26227() {  // getFluidState
            // Only that one block reports water in this stub, with no level, while in the game
            // each block decides, so a waterlogged state also reports water.
            return owner == class_2246.field_10382 ? class_3610.WATER : class_3610.EMPTY;
        }
    }
}
