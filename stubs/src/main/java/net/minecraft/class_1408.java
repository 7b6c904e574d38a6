// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Set;

/**
 * EntityNavigation: finds paths with its node maker and walks the current one: each tick it skips
 * the nodes the mob has reached and steers the move control to the next node's centre.
 */
public abstract class class_1408 {
    protected final class_1308 field_6684; // entity
    protected final class_1937 field_6677; // world
    private final class_8 nodeMaker;
    private class_11 currentPath;
    private double speed;

    protected class_1408(class_1308 mob, class_1937 world) {
        field_6684 = mob;
        field_6677 = world;
        nodeMaker = method_6336();
    }

    /** The node maker this navigation searches with. */
    protected abstract class_8 method_6336(); // createNodeMaker

    public class_8 method_6342() { return nodeMaker; } // getNodeMaker

    public boolean method_6350() { return nodeMaker.canSwim(); } // canSwim

    public void method_6354(boolean canSwim) { nodeMaker.setCanSwim(canSwim); } // setCanSwim

    /** A path to within `distance` blocks of the target, searched over the mob's follow range. */
    public class_11 method_6348(class_2338 target, int distance) { // findPathTo
        float range = (float) field_6684.followRange();
        class_2338 at = field_6684.method_24515();
        int r = (int) range + 8;
        class_1950 region = new class_1950(field_6677, at.method_10069(-r, -r, -r), at.method_10069(r, r, r));
        return new class_13(nodeMaker, (int) (range * 16)).method_52(region, field_6684, Set.of(target.method_10062()), range, distance, 1.0F);
    }

    public boolean method_6337(double x, double y, double z, double speed) { // startMovingTo
        class_2338 target = new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        return method_6334(method_6348(target, 1), speed);
    }

    public boolean method_6335(class_1297 entity, double speed) { // startMovingTo
        return method_6334(method_6348(entity.method_24515(), 1), speed);
    }

    /** Starts walking the path; false for no path or an empty one. */
    public boolean method_6334(class_11 path, double speed) { // startMovingAlong
        if (path == null || path.method_38() == 0) {
            currentPath = null;
            return false;
        }
        currentPath = path;
        this.speed = speed;
        return true;
    }

    public class_11 method_6345() { return currentPath; } // getCurrentPath

    public boolean method_6357() { return currentPath == null || currentPath.method_46(); } // isIdle

    /** Stops following the path; a step already under way (less than a block) is finished. */
    public void method_6340() { // stop
        currentPath = null;
    }

    public void method_6360() { // tick
        if (method_6357()) return;
        while (!currentPath.method_46() && reached(currentPath.method_29301())) currentPath.method_44();
        if (currentPath.method_46()) return;
        class_9 node = currentPath.method_29301();
        field_6684.method_5962().method_6239(node.field_40 + 0.5, node.field_39, node.field_38 + 0.5, speed);
    }

    private boolean reached(class_9 node) {
        double dx = field_6684.method_23317() - (node.field_40 + 0.5), dz = field_6684.method_23321() - (node.field_38 + 0.5);
        return dx * dx + dz * dz < 0.15 * 0.15 && Math.abs(field_6684.method_23318() - node.field_39) < 0.5;
    }
}
