// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Brain: memories by type, the current activities, and tasks that start and tick on their own. */
public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();
    private final Set<class_4168> activities = new HashSet<>(Set.of(class_4168.field_18594, class_4168.field_18595));
    private final List<class_7893<? super E>> tasks = new ArrayList<>();

    public <U> void method_18878(class_4140<U> type, U value) { // remember
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    public <U> void method_18875(class_4140<U> type) { memories.remove(type); } // forget

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) { // getOptionalRegisteredMemory
        return Optional.ofNullable((U) memories.get(type));
    }

    public boolean method_18896(class_4140<?> type) { return memories.containsKey(type); } // hasMemoryModule

    public boolean method_18906(class_4168 activity) { return activities.contains(activity); } // hasActivity

    /** Makes this the only activity besides the core one. */
    public void method_18880(class_4168 activity) { // doExclusively
        activities.clear();
        activities.add(class_4168.field_18594);
        activities.add(activity);
    }

    public void addTask(class_7893<? super E> task) { tasks.add(task); }

    /** The tasks running now (a copy, so stopping them while iterating is safe). */
    public List<class_7893<? super E>> method_27074() { // getRunningTasks
        List<class_7893<? super E>> running = new ArrayList<>();
        for (class_7893<? super E> task : tasks) if (task.isRunning()) running.add(task);
        return running;
    }

    /** Ticks running tasks and lets the others try to start. */
    public void method_19542(class_3218 world, E entity) { // tick
        long time = world.method_75260();
        for (class_7893<? super E> task : tasks) {
            if (task.isRunning()) task.method_18923(world, entity, time);
            else task.method_18922(world, entity, time);
        }
    }
}
