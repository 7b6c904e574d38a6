// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** NbtList: an ordered list of NBT values (a java.util.List of them). */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    public class_2499() {
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public class_2520 set(int index, class_2520 value) {
        return values.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, class_2520 value) {
        values.add(index, Objects.requireNonNull(value));
    }

    @Override
    public class_2520 remove(int index) {
        return values.remove(index);
    }

    /** getCompoundOrEmpty(index): the stored compound, or a new empty one when out of range or not a compound. */
    public class_2487 method_68582(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 compound
                ? compound : new class_2487();
    }

    /** copy: deep copy. */
    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 value : values) copy.values.add(value.method_10707());
        return copy;
    }
}
