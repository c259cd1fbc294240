// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/CampfireBlock
public class class_3922 extends class_2237 {
    public static final class_2746 field_17352 = class_2746.method_11825("lit");  // LIT
    public static final class_2753 field_17564 = class_2741.field_12481;  // FACING

    public class_3922(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_3922> method_53969() { return method_54094(class_3922::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { arg0.method_11667(field_17352, field_17564); }

    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return new class_3924(arg0, arg1); }  // createBlockEntity

    /**
     * Spawns nothing here, unlike the game, which adds smoke particles.
     */
    public static void method_17455(class_1937 arg0, class_2338 arg1, boolean arg2, boolean arg3) { }  // spawnSmokeParticle (particles draw nothing)
}
