// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_5321;

/** The stacks shown in one creative tab, in order; listeners add to them. */
public class FabricItemGroupEntries {
    private final class_5321<class_1761> tab;
    private final List<class_1799> stacks = new ArrayList<>();

    public FabricItemGroupEntries(class_5321<class_1761> tab) {
        this.tab = tab;
    }

    public class_5321<class_1761> tab() {
        return tab;
    }

    // add(stack)
    public void method_45420(class_1799 stack) {
        stacks.add(stack);
    }

    public List<class_1799> stacks() {
        return Collections.unmodifiableList(stacks);
    }
}
