// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// DataFixTypes: the kind of data a saved file holds (no data fixing runs in the stand-in).
public enum class_4284 {
    field_45080 // SAVED_DATA (the mod's own saved data)
}
