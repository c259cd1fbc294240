// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: network/packet/s2c/play/BlockEntityUpdateS2CPacket: the block entity's position and data.
public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2487 nbt) {
        this.pos = pos;
        this.nbt = nbt;
    }

    public static class_2622 method_38585(class_2586 arg0) {  // create
        class_7225.class_7874 registries = arg0.method_10997() != null ? arg0.method_10997().method_30349() : class_7923.REGISTRY_MANAGER;
        return new class_2622(arg0.method_11016(), arg0.method_16887(registries));
    }

    public class_2338 getPos() { return pos; }
    public class_2487 getNbt() { return nbt; }
}
