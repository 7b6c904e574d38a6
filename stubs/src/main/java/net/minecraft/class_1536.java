// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FishingBobberEntity: a bobber that may float in open water. */
public class class_1536 extends class_1676 {
    private boolean inOpenWater = true;

    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_26088() { return inOpenWater; } // isInOpenWater

    /** Open water keeps only while the bobber stays in water. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_5799()) inOpenWater = false;
    }
}
