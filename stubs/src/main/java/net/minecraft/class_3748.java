// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** JigsawBlock: a technical block that cannot be broken. */
public class class_3748 extends class_2248 {
    public class_3748(class_4970.class_2251 settings) {
        super(settings);
    }
}
