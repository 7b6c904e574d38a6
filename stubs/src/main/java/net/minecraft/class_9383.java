// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ReloadableRegistries: the data-driven registries a server reloads (here the loot tables).
public class class_9383 {
    public static class class_9385 { // Lookup
        public class_52 method_58295(class_5321<class_52> key) { // getLootTable: the empty table when unknown
            return class_39.TABLES.getOrDefault(key, class_52.field_948);
        }
    }
}
