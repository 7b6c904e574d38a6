// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** VertexConsumer: takes vertices one attribute at a time; vertex() starts the next vertex. */
public interface class_4588 {
    // vertex(x, y, z)
    class_4588 method_22912(float x, float y, float z);

    // color(r, g, b, a)
    class_4588 method_1336(int red, int green, int blue, int alpha);

    // color(argb)
    default class_4588 method_39415(int argb) {
        return method_1336(argb >>> 16 & 0xFF, argb >>> 8 & 0xFF, argb & 0xFF, argb >>> 24 & 0xFF);
    }

    // texture(u, v)
    class_4588 method_22913(float u, float v);

    // overlay(u, v)
    class_4588 method_60796(int u, int v);

    // light(u, v)
    class_4588 method_22921(int u, int v);

    // normal(x, y, z)
    class_4588 method_22914(float x, float y, float z);

    // lineWidth
    class_4588 method_75298(float width);
}
