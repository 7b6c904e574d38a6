// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// LootContextParameters: the parameters the mod passes to a loot roll.
public class class_181 {
    public static final class_169<class_1297> field_1226 = new class_169<>("this_entity"); // THIS_ENTITY
    public static final class_169<class_1799> field_1229 = new class_169<>("tool"); // TOOL
    public static final class_169<class_243> field_24424 = new class_169<>("origin"); // ORIGIN
}
