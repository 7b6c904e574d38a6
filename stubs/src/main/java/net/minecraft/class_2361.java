// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** IdList: values numbered 0, 1, 2... in the order they were added. */
public class class_2361<T> implements class_2359<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> list = new ArrayList<>();

    public synchronized void method_10205(T value) { // add
        if (ids.containsKey(value)) return;
        ids.put(value, list.size());
        list.add(value);
    }

    @Override
    public synchronized int method_10206(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public synchronized T method_10200(int id) {
        return id >= 0 && id < list.size() ? list.get(id) : null;
    }

    @Override
    public synchronized int method_10204() { return list.size(); }

    @Override
    public synchronized Iterator<T> iterator() { return List.copyOf(list).iterator(); }
}
