// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** MemoryModuleType: the key of one kind of brain memory holding a value of type U. */
public final class class_4140<U> {
    public static final class_4140<class_4208> field_18438 = new class_4140<>("home"); // HOME
    public static final class_4140<class_4208> field_18439 = new class_4140<>("job_site"); // JOB_SITE
    public static final class_4140<class_4208> field_18440 = new class_4140<>("meeting_point"); // MEETING_POINT
    public static final class_4140<class_4142> field_18445 = new class_4140<>("walk_target"); // WALK_TARGET
    public static final class_4140<class_11> field_18449 = new class_4140<>("path"); // PATH

    private final String id;

    private class_4140(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
