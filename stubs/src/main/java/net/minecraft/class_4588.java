// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): VertexConsumer, what model and
// quad code emits vertices into. The six element calls are abstract; the others fill them in
// (packed colour, light and overlay split into parts; positions and normals put through the
// matrix entry with JOML). A plain host type written from the mod's calls.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);  // vertex

    class_4588 method_1336(int red, int green, int blue, int alpha);  // color

    class_4588 method_22913(float u, float v);  // texture

    class_4588 method_60796(int u, int v);  // overlay

    class_4588 method_22921(int u, int v);  // light

    class_4588 method_22914(float x, float y, float z);  // normal

    default class_4588 method_22915(float red, float green, float blue, float alpha) {  // color
        return this.method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default class_4588 method_39415(int argb) {  // color
        return this.method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default class_4588 method_60803(int light) { return this.method_22921(light & 0xFFFF, light >> 16 & 0xFFFF); }  // light

    default class_4588 method_22922(int overlay) { return this.method_60796(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }  // overlay

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {  // vertex
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return this.method_22912(position.x(), position.y(), position.z());
    }

    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {  // vertex
        return this.method_22918(entry.method_23761(), x, y, z);
    }

    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {  // normal
        // Not renormalized here; the game normalizes after a non-uniform scale.
        Vector3f normal = entry.normalMatrix.transform(new Vector3f(x, y, z));
        return this.method_22914(normal.x(), normal.y(), normal.z());
    }
}
