// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** ItemGroup: a creative inventory tab (only its entries matter in the stand-in). */
public class class_1761 {
    /** Entries: the stacks a tab lists, in the order they were added. */
    public static class class_7704 {
        private final List<class_1799> stacks = new ArrayList<>();

        public void method_45420(class_1799 stack) { // add
            stacks.add(stack);
        }

        public List<class_1799> getStacks() {
            return Collections.unmodifiableList(stacks);
        }
    }
}
