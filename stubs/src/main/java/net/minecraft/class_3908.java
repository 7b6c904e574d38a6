// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NamedScreenHandlerFactory: a screen handler factory with the screen's title. */
public interface class_3908 extends class_3914 {
    class_2561 method_5476(); // getDisplayName
}
