// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** VertexConsumerProvider: gives the vertex consumer of a render layer. */
@FunctionalInterface
public interface class_4597 {
    // getBuffer(layer)
    class_4588 method_73477(class_1921 layer);

    // immediate(allocator)
    static class_4597.class_4598 method_22991(class_9799 allocator) {
        return new class_4598(allocator);
    }

    /**
     * Immediate: keeps the vertices given to each layer until draw(). Nothing is drawn here:
     * draw() only counts the vertices as drawn and empties the buffers.
     */
    class class_4598 implements class_4597 {
        private final class_9799 allocator;
        private final Map<class_1921, Recorder> buffers = new LinkedHashMap<>();
        private long drawnVertices;

        public class_4598(class_9799 allocator) {
            this.allocator = allocator;
        }

        @Override
        public class_4588 method_73477(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new Recorder());
        }

        /** Every vertex any immediate buffer drew, oldest first (see class_310.renderFrame). */
        static final List<Vertex> SCREEN = new ArrayList<>();

        // draw
        public void method_22993() {
            for (Recorder recorder : buffers.values()) {
                drawnVertices += recorder.vertices.size();
                SCREEN.addAll(recorder.vertices);
                recorder.vertices.clear();
            }
        }

        /** Vertices waiting for draw() in the layer. */
        public List<Vertex> pending(class_1921 layer) {
            Recorder recorder = buffers.get(layer);
            return recorder == null ? List.of() : List.copyOf(recorder.vertices);
        }

        /** Vertices flushed by draw() so far. */
        public long drawnVertices() {
            return drawnVertices;
        }

        public class_9799 allocator() {
            return allocator;
        }
    }

    /** One recorded vertex. */
    final class Vertex {
        public float x;
        public float y;
        public float z;
        public int argb = -1;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;
        public float lineWidth;
    }

    /** Records vertices; each attribute call sets it on the latest vertex. */
    final class Recorder implements class_4588 {
        private final List<Vertex> vertices = new ArrayList<>();

        private Vertex current() {
            if (vertices.isEmpty()) {
                throw new IllegalStateException("Not building a vertex");
            }
            return vertices.get(vertices.size() - 1);
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            vertices.add(vertex);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            current().argb = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            current().u = u;
            current().v = v;
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            current().overlay = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            current().light = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            current().normalX = x;
            current().normalY = y;
            current().normalZ = z;
            return this;
        }

        @Override
        public class_4588 method_75298(float width) {
            current().lineWidth = width;
            return this;
        }
    }
}
