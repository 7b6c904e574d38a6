// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;

/** PathNodeMaker: which blocks a mob may stand in and which nodes follow a node; door and swim options. */
public abstract class class_8 {
    private boolean canEnterOpenDoors;
    private boolean canOpenDoors;
    private boolean canSwim;

    public void method_15(boolean value) { canEnterOpenDoors = value; } // setCanEnterOpenDoors

    public void method_20(boolean value) { canOpenDoors = value; } // setCanOpenDoors

    public void setCanSwim(boolean value) { canSwim = value; }

    public boolean method_23() { return canEnterOpenDoors; } // canEnterOpenDoors

    public boolean method_24() { return canOpenDoors; } // canOpenDoors

    public boolean canSwim() { return canSwim; }

    /** Whether a mob may stand with its feet at the position. */
    public abstract boolean canStand(class_1922 view, int x, int y, int z);

    /** Whether a mob's body may pass through the block at the position. */
    public abstract boolean passable(class_1922 view, int x, int y, int z);

    /** The nodes a mob can step to from the node. */
    public abstract List<class_9> neighbors(class_1922 view, class_9 node);
}
