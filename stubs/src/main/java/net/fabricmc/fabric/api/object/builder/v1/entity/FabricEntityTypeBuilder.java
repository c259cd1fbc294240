// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_4048;

/** Builds an entity type from a spawn group, a factory, dimensions and tracking settings. */
public class FabricEntityTypeBuilder<T extends class_1297> {
    protected class_1311 spawnGroup;
    protected class_1299.class_4049<T> factory;
    protected class_4048 dimensions = class_4048.method_18385(-1.0F, -1.0F);
    protected int trackRange = 5;
    protected int trackedUpdateRate = 3;

    protected FabricEntityTypeBuilder(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        return new FabricEntityTypeBuilder<>(spawnGroup, factory);
    }

    public static <T extends class_1308> Mob<T> createMob() {
        return new Mob<>(class_1311.field_17715, null);
    }

    public FabricEntityTypeBuilder<T> spawnGroup(class_1311 group) {
        this.spawnGroup = group;
        return this;
    }

    /** Sets the factory; the builder's type follows the factory's. */
    @SuppressWarnings("unchecked")
    public <N extends T> FabricEntityTypeBuilder<N> entityFactory(class_1299.class_4049<N> factory) {
        this.factory = (class_1299.class_4049<T>) factory;
        return (FabricEntityTypeBuilder<N>) this;
    }

    public FabricEntityTypeBuilder<T> dimensions(class_4048 dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackRangeBlocks(int range) {
        this.trackRange = range;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackedUpdateRate(int rate) {
        this.trackedUpdateRate = rate;
        return this;
    }

    /**
     * Only the factory, spawn group and dimensions reach the type in this stub; the tracking range
     * and update rate are dropped, whereas Fabric's build passes them on.
     */
    public class_1299<T> build() {
        return new class_1299<>(factory, spawnGroup, dimensions);
    }

    /** The builder of mob types. */
    public static class Mob<T extends class_1308> extends FabricEntityTypeBuilder<T> {
        /**
         * Fabric's Mob builder also takes spawn restrictions and default attributes; this stub
         * does not.
         */
        protected Mob(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
            super(spawnGroup, factory);
        }

        @Override
        public Mob<T> spawnGroup(class_1311 group) {
            super.spawnGroup(group);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <N extends T> Mob<N> entityFactory(class_1299.class_4049<N> factory) {
            super.entityFactory(factory);
            return (Mob<N>) this;
        }

        @Override
        public Mob<T> dimensions(class_4048 dimensions) {
            super.dimensions(dimensions);
            return this;
        }

        @Override
        public Mob<T> trackRangeBlocks(int range) {
            super.trackRangeBlocks(range);
            return this;
        }

        @Override
        public Mob<T> trackedUpdateRate(int rate) {
            super.trackedUpdateRate(rate);
            return this;
        }
    }
}
