// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FallingBlock: a block that falls when unsupported (sand, gravel); the stand-in does not drop it. */
public class class_2346 extends class_2248 {
    public class_2346(class_4970.class_2251 settings) {
        super(settings);
    }
}
