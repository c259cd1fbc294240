// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

// yarn: util/Identifier
public final class class_2960 implements Comparable<class_2960> {
    public static final Codec<class_2960> field_25139 = Codec.STRING.comapFlatMap(  // CODEC
            s -> {
                class_2960 id = method_12829(s);
                return id == null ? DataResult.error(() -> "Not a valid identifier: " + s) : DataResult.success(id);
            },
            class_2960::toString);
    public static final class_9139<class_2540, class_2960> field_48267 = class_9139.method_56438(  // PACKET_CODEC
            (id, buf) -> buf.method_10812(id), class_2540::method_10810);

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    public static class_2960 method_12829(String arg0) {  // tryParse
        if (arg0 == null) return null;
        int i = arg0.indexOf(':');
        String ns = i < 0 ? "minecraft" : arg0.substring(0, i);
        String p = i < 0 ? arg0 : arg0.substring(i + 1);
        if (ns.isEmpty()) ns = "minecraft";
        return valid(ns, false) && valid(p, true) ? new class_2960(ns, p) : null;
    }

    public String method_12832() { return path; }  // getPath

    public String method_12836() { return namespace; }  // getNamespace

    public String method_43903() { return namespace.equals("minecraft") ? path : namespace + "." + path; }  // toShortTranslationKey

    /**
     * A bad identifier throws IllegalArgumentException here and in method_60655 in this stub,
     * where the game throws InvalidIdentifierException, which is not a subclass of it.
     */
    public static class_2960 method_60654(String arg0) {  // of
        class_2960 id = method_12829(arg0);
        if (id == null) throw new IllegalArgumentException("Not a valid identifier: " + arg0);
        return id;
    }

    public static class_2960 method_60655(String arg0, String arg1) {  // of
        if (!valid(arg0, false) || !valid(arg1, true)) throw new IllegalArgumentException("Not a valid identifier: " + arg0 + ":" + arg1);
        return new class_2960(arg0, arg1);
    }

    public static class_2960 method_60656(String arg0) { return method_60655("minecraft", arg0); }  // ofVanilla

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    /**
     * Orders by the whole "namespace:path" string in this stub, while the game's Identifier
     * compares paths first and namespaces only on a tie.
     */
    @Override
    public int compareTo(class_2960 o) {
        return toString().compareTo(o.toString());
    }
}
