// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: network/packet/CustomPayload
public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();  // getId

    static <B extends class_2540, T extends class_8710> class_9139<B, T> method_56484(class_9143<B, T> arg0, class_9141<B, T> arg1) {  // codecOf
        return class_9139.method_56438(arg0, arg1);
    }

    // yarn: network/packet/CustomPayload$Id
    public record class_9154<T extends class_8710>(class_2960 id) {
    }

    // yarn: network/packet/CustomPayload$Type (returned by Fabric's PayloadTypeRegistry.register)
    public record class_9155<B, T extends class_8710>(class_8710.class_9154<T> id, class_9139<B, T> codec) {
    }
}
