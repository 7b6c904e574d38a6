// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * BlockRenderManager. There are no block models here: a block is given to the vertex consumers
 * as a plain unit cube (6 faces of 4 vertices) in the matrix stack's current transform.
 */
public class class_776 {
    private static final float[][][] FACES = {
        {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, -1, 0}},
        {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
        {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}, {0, 0, -1}},
        {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}},
        {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {-1, 0, 0}},
        {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}, {1, 0, 0}},
    };

    // renderBlockAsEntity(state, matrices, vertex consumers, light, overlay)
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        if (state == null) {
            return;
        }
        class_4588 consumer = vertexConsumers.method_73477(class_1921.BLOCK);
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (float[][] face : FACES) {
            float[] normal = face[4];
            for (int i = 0; i < 4; i++) {
                float[] pos = matrices.transform(face[i][0], face[i][1], face[i][2]);
                consumer.method_22912(pos[0], pos[1], pos[2])
                        .method_1336(255, 255, 255, 255)
                        .method_22913(uv[i][0], uv[i][1])
                        .method_60796(overlay & 0xFFFF, overlay >>> 16)
                        .method_22921(light & 0xFFFF, light >>> 16)
                        .method_22914(normal[0], normal[1], normal[2]);
            }
        }
    }
}
