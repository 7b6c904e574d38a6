// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/** MatrixStack: a stack of affine transforms (row-major 4x4), starting with the identity. */
public class class_4587 {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    // push: a copy of the top
    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    // pop
    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Cannot pop the last matrix");
        }
        stack.pop();
    }

    // translate
    public void method_22904(double x, double y, double z) {
        double[] m = stack.peek();
        for (int row = 0; row < 3; row++) {
            m[row * 4 + 3] += m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z;
        }
    }

    // scale
    public void method_22905(float x, float y, float z) {
        double[] m = stack.peek();
        for (int row = 0; row < 3; row++) {
            m[row * 4] *= x;
            m[row * 4 + 1] *= y;
            m[row * 4 + 2] *= z;
        }
    }

    /** Number of matrices on the stack (1 when balanced). */
    public int depth() {
        return stack.size();
    }

    /** Applies the top transform to a point. */
    public float[] transform(float x, float y, float z) {
        double[] m = stack.peek();
        float[] out = new float[3];
        for (int row = 0; row < 3; row++) {
            out[row] = (float) (m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3]);
        }
        return out;
    }
}
