// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Activity: what a brain is busy with. */
public final class class_4168 {
    public static final class_4168 field_18594 = new class_4168("core"); // CORE
    public static final class_4168 field_18595 = new class_4168("idle"); // IDLE
    public static final class_4168 field_18596 = new class_4168("work"); // WORK
    public static final class_4168 field_18599 = new class_4168("panic"); // PANIC
    public static final class_4168 field_19041 = new class_4168("raid"); // RAID
    public static final class_4168 field_19042 = new class_4168("pre_raid"); // PRE_RAID
    public static final class_4168 field_19043 = new class_4168("hide"); // HIDE

    private final String id;

    private class_4168(String id) {
        this.id = id;
    }

    public String method_19090() { return id; } // getId

    @Override
    public String toString() {
        return id;
    }
}
