// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: network/codec/PacketCodec
public interface class_9139<B, V> extends class_9141<B, V> {
    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> arg0, class_9141<B, V> arg1) {  // of
        return new class_9139<>() {
            public V decode(B buf) { return arg1.decode(buf); }
            public void encode(B buf, V value) { arg0.encode(value, buf); }
        };
    }
}
