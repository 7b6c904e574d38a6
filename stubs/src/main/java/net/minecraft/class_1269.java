// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ActionResult: the outcome of a use/interaction; SUCCESS and CONSUME are accepted. */
public final class class_1269 {
    public static final class_1269 field_5812 = new class_1269("SUCCESS", true); // SUCCESS
    public static final class_1269 field_21466 = new class_1269("CONSUME", true); // CONSUME
    public static final class_1269 field_5811 = new class_1269("PASS", false); // PASS
    public static final class_1269 field_5814 = new class_1269("FAIL", false); // FAIL
    public static final class_1269 field_52423 = new class_1269("PASS_TO_DEFAULT_BLOCK_ACTION", false); // PASS_TO_DEFAULT_BLOCK_ACTION: onUseWithItem's default, the caller then tries onUse

    private final String name;
    private final boolean accepted;

    private class_1269(String name, boolean accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    public boolean method_23665() { return accepted; } // isAccepted

    @Override
    public String toString() {
        return name;
    }
}
