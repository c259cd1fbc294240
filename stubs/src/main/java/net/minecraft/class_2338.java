// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// yarn: util/math/BlockPos
public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);  // ORIGIN
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf().comapFlatMap(  // CODEC: [x, y, z]
            l -> l.size() == 3 ? DataResult.success(new class_2338(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "Block position needs 3 ints, got " + l),
            p -> List.of(p.x, p.y, p.z));
    public static final class_9139<class_2540, class_2338> field_48404 = class_9139.method_56438(  // PACKET_CODEC
            (pos, buf) -> buf.method_10807(pos), class_2540::method_10811);

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() { return new class_2338(x, y, z); }  // toImmutable

    public long method_10063() {  // asLong: x and z in 26 bits each, y in 12 bits
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static class_2338 method_10092(long arg0) {  // fromLong
        int x = (int) (arg0 >> 38);
        int z = (int) (arg0 << 26 >> 38);
        int y = (int) (arg0 << 52 >> 52);
        return new class_2338(x, y, z);
    }

    /**
     * Always allocates a new position, even for a zero offset, where Minecraft returns this same
     * instance.
     */
    public class_2338 method_10069(int arg0, int arg1, int arg2) { return new class_2338(x + arg0, y + arg1, z + arg2); }  // add
    public class_2338 method_10081(class_2382 arg0) { return method_10069(arg0.x, arg0.y, arg0.z); }  // add
    public class_2338 method_10084() { return method_10086(1); }  // up
    public class_2338 method_10086(int arg0) { return method_10069(0, arg0, 0); }  // up
    public class_2338 method_10074() { return method_10087(1); }  // down
    public class_2338 method_10087(int arg0) { return method_10069(0, -arg0, 0); }  // down
    public class_2338 method_10093(class_2350 arg0) { return method_10079(arg0, 1); }  // offset
    public class_2338 method_10079(class_2350 arg0, int arg1) {  // offset
        return method_10069(arg0.method_10148() * arg1, arg0.oy * arg1, arg0.method_10165() * arg1);
    }
    public class_2338 method_33096(int arg0) { return new class_2338(x, arg0, z); }  // withY
    public class_2338.class_2339 method_25503() { return new class_2339(x, y, z); }  // mutableCopy

    public static class_2338 method_49637(double arg0, double arg1, double arg2) {  // ofFloored
        return new class_2338((int) Math.floor(arg0), (int) Math.floor(arg1), (int) Math.floor(arg2));
    }

    /**
     * Accepts only a class_243 and throws ClassCastException for any other class_2374, unlike
     * Minecraft, which reads the coordinates of any Position.
     */
    public static class_2338 method_49638(class_2374 arg0) {  // ofFloored
        class_243 v = (class_243) arg0;
        return method_49637(v.field_1352, v.field_1351, v.field_1350);
    }

    /**
     * Builds every position up front as a new object, with x varying fastest, then z, then y;
     * Minecraft's iterate yields one reused mutable position lazily, x fastest, then y, then z.
     */
    public static Iterable<class_2338> method_10097(class_2338 arg0, class_2338 arg1) {  // iterate
        List<class_2338> list = new ArrayList<>();
        for (int py = Math.min(arg0.y, arg1.y); py <= Math.max(arg0.y, arg1.y); py++)
            for (int pz = Math.min(arg0.z, arg1.z); pz <= Math.max(arg0.z, arg1.z); pz++)
                for (int px = Math.min(arg0.x, arg1.x); px <= Math.max(arg0.x, arg1.x); px++)
                    list.add(new class_2338(px, py, pz));
        return list;
    }

    public static Iterable<class_2338> method_25996(class_2338 arg0, int arg1, int arg2, int arg3) {  // iterateOutwards
        List<class_2338> list = new ArrayList<>();
        for (class_2338 p : method_10097(arg0.method_10069(-arg1, -arg2, -arg3), arg0.method_10069(arg1, arg2, arg3))) list.add(p);
        list.sort(Comparator.comparingInt(p -> p.method_19455(arg0)));
        return list;
    }

    // yarn: util/math/BlockPos$Mutable
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2338.class_2339 method_10103(int arg0, int arg1, int arg2) {  // set
            this.x = arg0;
            this.y = arg1;
            this.z = arg2;
            return this;
        }

        public class_2338.class_2339 method_10102(double arg0, double arg1, double arg2) {  // set
            return method_10103((int) Math.floor(arg0), (int) Math.floor(arg1), (int) Math.floor(arg2));
        }

        public class_2338.class_2339 method_10098(class_2350 arg0) {  // move
            return method_10103(x + arg0.method_10148(), y + arg0.oy, z + arg0.method_10165());
        }
    }
}
