// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** MobNavigation: navigation over land. */
public class class_1409 extends class_1408 {
    public class_1409(class_1308 mob, class_1937 world) {
        super(mob, world);
    }

    @Override
    protected class_8 method_6336() { return new class_14(); }
}
