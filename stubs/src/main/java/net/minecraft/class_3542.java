// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** StringIdentifiable: a value with a lower-case name, used for enum property values. */
public interface class_3542 {
    String method_15434(); // asString
}
