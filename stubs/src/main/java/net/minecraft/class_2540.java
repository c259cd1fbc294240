// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// yarn: network/PacketByteBuf. A growable byte array with a read and a write index; the netty
// ByteBuf reads the mod calls (readBoolean, readInt, ...) are declared here.
public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(long v, int bytes) {
        if (writerIndex + bytes > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
        for (int i = bytes - 1; i >= 0; i--) data[writerIndex++] = (byte) (v >>> (8 * i));
    }

    private long get(int bytes) {
        if (readerIndex + bytes > writerIndex) throw new IndexOutOfBoundsException("Not enough bytes in buffer");
        long v = 0;
        for (int i = 0; i < bytes; i++) v = (v << 8) | (data[readerIndex++] & 0xFF);
        return v;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public boolean readBoolean() { return get(1) != 0; }

    public int readInt() { return (int) get(4); }

    public long readLong() { return get(8); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public class_2540 method_52964(boolean arg0) { put(arg0 ? 1 : 0, 1); return this; }  // writeBoolean

    public class_2540 method_53002(int arg0) { put(arg0, 4); return this; }  // writeInt

    public class_2540 method_52974(long arg0) { put(arg0, 8); return this; }  // writeLong

    public class_2540 method_52941(float arg0) { return method_53002(Float.floatToIntBits(arg0)); }  // writeFloat

    /**
     * Always four bytes here; the game's VarInt takes one to five.
     */
    public class_2540 method_10804(int arg0) { return method_53002(arg0); }  // writeVarInt

    public int method_10816() { return readInt(); }  // readVarInt

    /**
     * Prefix is a four-byte int, not a VarInt, and length is unchecked.
     */
    public class_2540 method_10814(String arg0) {  // writeString
        byte[] b = arg0.getBytes(StandardCharsets.UTF_8);
        method_53002(b.length);
        for (byte x : b) put(x, 1);
        return this;
    }

    public String method_19772() {  // readString
        int n = readInt();
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("Bad string length " + n);
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }

    public class_2540 method_10812(class_2960 arg0) { return method_10814(arg0.toString()); }  // writeIdentifier

    public class_2960 method_10810() { return class_2960.method_60654(method_19772()); }  // readIdentifier

    public class_2540 method_10807(class_2338 arg0) { return method_52974(arg0.method_10063()); }  // writeBlockPos

    public class_2338 method_10811() { return class_2338.method_10092(readLong()); }  // readBlockPos
}
