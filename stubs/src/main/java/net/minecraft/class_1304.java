// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** EquipmentSlot. */
public enum class_1304 {
    field_6173("mainhand"), // MAINHAND
    field_6171("offhand"), // OFFHAND
    field_6166("feet"), // FEET
    field_6172("legs"), // LEGS
    field_6174("chest"), // CHEST
    field_6169("head"); // HEAD

    private final String name;

    class_1304(String name) {
        this.name = name;
    }

    public String method_5923() { return name; } // getName
}
