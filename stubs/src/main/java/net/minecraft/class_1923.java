// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/ChunkPos (16 x 16 block columns)
public class class_1923 {
    public final int field_9181;  // x
    public final int field_9180;  // z

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.x >> 4, pos.z >> 4);
    }

    public static long method_8331(int arg0, int arg1) { return (long) arg0 & 0xFFFFFFFFL | ((long) arg1 & 0xFFFFFFFFL) << 32; }  // toLong
    public static int method_8325(long arg0) { return (int) (arg0 & 0xFFFFFFFFL); }  // getPackedX
    public static int method_8332(long arg0) { return (int) (arg0 >>> 32 & 0xFFFFFFFFL); }  // getPackedZ
    public long method_8324() { return method_8331(field_9181, field_9180); }  // toLong
    public int method_8326() { return field_9181 << 4; }  // getStartX
    public int method_8328() { return field_9180 << 4; }  // getStartZ
    public int method_8327() { return (field_9181 << 4) + 15; }  // getEndX
    public int method_8329() { return (field_9180 << 4) + 15; }  // getEndZ
    public int method_33940() { return (field_9181 << 4) + 8; }  // getCenterX
    public int method_33942() { return (field_9180 << 4) + 8; }  // getCenterZ
    public class_2338 method_8323() { return new class_2338(method_8326(), 0, method_8328()); }  // getStartPos

    @Override
    public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }

    @Override
    public int hashCode() { return 31 * field_9181 + field_9180; }

    @Override
    public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
