// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** RenderLayer: a named way of drawing, bound to a texture (null for none). Nothing is drawn. */
public class class_1921 {
    /** The layer used for whole blocks drawn by class_776. */
    public static final class_1921 BLOCK = new class_1921("block", class_1059.field_5275);

    private final String name;
    private final class_2960 texture;

    public class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public String name() {
        return name;
    }

    public class_2960 texture() {
        return texture;
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + (texture == null ? "" : ", " + texture) + "]";
    }
}
