// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Set;

// LootContextType: which parameters a kind of loot roll needs and which it allows.
public class class_176 {
    private final Set<class_169<?>> required;
    private final Set<class_169<?>> allowed;

    class_176(Set<class_169<?>> required, Set<class_169<?>> allowed) {
        this.required = required;
        this.allowed = allowed;
    }

    // Throws when a required parameter is missing or one that is not allowed is given.
    void validate(Set<class_169<?>> given) {
        for (class_169<?> parameter : required) {
            if (!given.contains(parameter)) throw new IllegalArgumentException("Missing required loot parameter " + parameter);
        }
        for (class_169<?> parameter : given) {
            if (!allowed.contains(parameter)) throw new IllegalArgumentException("Loot parameter not allowed here: " + parameter);
        }
    }
}
