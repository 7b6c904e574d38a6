// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// WorldBorder: a square around a centre; blocks inside it are in the world.
public class class_2784 {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean method_11952(class_2338 pos) { // contains
        double x = pos.method_10263(), z = pos.method_10260();
        return x >= centerX - size / 2 && x + 1 <= centerX + size / 2
                && z >= centerZ - size / 2 && z + 1 <= centerZ + size / 2;
    }
}
