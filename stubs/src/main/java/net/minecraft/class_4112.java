// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * MoveToTargetTask: when the brain has a walk target and the navigation is idle, finds a path to
 * it, remembers the path and walks it; arriving (within the completion range, counted in blocks
 * along each axis) forgets the walk target.
 */
public class class_4112 implements class_7893<class_1308> {
    private class_11 path;
    private class_2338 target;
    private boolean running;

    @Override
    public boolean isRunning() { return running; }

    @Override
    public boolean method_18922(class_3218 world, class_1308 mob, long time) {
        class_4095<?> brain = mob.method_18868();
        class_4142 walk = brain.method_18904(class_4140.field_18445).orElse(null);
        if (walk == null) return false;
        // Like the host's task, it starts only while the brain holds no path memory.
        if (brain.method_18904(class_4140.field_18449).isPresent()) return false;
        if (reached(mob, walk)) {
            brain.method_18875(class_4140.field_18445);
            return false;
        }
        if (walk.method_19095() <= 0.0F || !mob.method_5942().method_6357()) return false;
        if (!follow(mob, walk)) {
            brain.method_18875(class_4140.field_18445);
            return false;
        }
        running = true;
        return true;
    }

    @Override
    public void method_18923(class_3218 world, class_1308 mob, long time) {
        class_4142 walk = mob.method_18868().method_18904(class_4140.field_18445).orElse(null);
        class_1408 navigation = mob.method_5942();
        if (walk == null || reached(mob, walk) || navigation.method_6345() != path || navigation.method_6357()) {
            method_18925(world, mob, time);
            return;
        }
        if (!walk.method_19094().method_18989().equals(target) && !follow(mob, walk)) method_18925(world, mob, time);
    }

    @Override
    public void method_18925(class_3218 world, class_1308 mob, long time) {
        if (!running) return;
        running = false;
        class_4095<?> brain = mob.method_18868();
        if (brain.method_18904(class_4140.field_18449).orElse(null) == path) brain.method_18875(class_4140.field_18449);
        if (mob.method_5942().method_6345() == path) mob.method_5942().method_6340();
        brain.method_18904(class_4140.field_18445).filter(walk -> reached(mob, walk))
                .ifPresent(walk -> brain.method_18875(class_4140.field_18445));
        path = null;
        target = null;
    }

    /** Finds a path to the walk target and starts walking it; false when there is none. */
    private boolean follow(class_1308 mob, class_4142 walk) {
        class_2338 goal = walk.method_19094().method_18989();
        class_11 found = mob.method_5942().method_6348(goal, walk.method_19096());
        if (found == null || found.method_38() == 0) return false;
        path = found;
        target = goal;
        mob.method_18868().method_18878(class_4140.field_18449, found);
        mob.method_5942().method_6334(found, walk.method_19095());
        return true;
    }

    private static boolean reached(class_1308 mob, class_4142 walk) {
        class_2338 goal = walk.method_19094().method_18989(), at = mob.method_24515();
        int distance = Math.abs(goal.method_10263() - at.method_10263()) + Math.abs(goal.method_10264() - at.method_10264())
                + Math.abs(goal.method_10260() - at.method_10260());
        return distance <= walk.method_19096();
    }
}
