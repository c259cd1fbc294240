// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/WorldAccess
public interface class_1936 extends class_4538, class_1924, class_1945 {
    net.minecraft.server.MinecraftServer method_8503();  // getServer
    class_5819 method_8409();  // getRandom
    class_1266 method_8404(class_2338 arg0);  // getLocalDifficulty
    void method_39279(class_2338 arg0, class_2248 arg1, int arg2);  // scheduleBlockTick

    /**
     * No-ops here; the game sends events, sounds and particles.
     */
    default void method_20290(int arg0, class_2338 arg1, int arg2) { }  // syncWorldEvent
    default void method_43275(class_1297 arg0, class_6880<class_5712> arg1, class_243 arg2) { }  // emitGameEvent
    default void method_8396(class_1657 arg0, class_2338 arg1, class_3414 arg2, class_3419 arg3, float arg4, float arg5) { }  // playSound
    default void method_8406(class_2394 arg0, double arg1, double arg2, double arg3, double arg4, double arg5, double arg6) { }  // addParticle
}
