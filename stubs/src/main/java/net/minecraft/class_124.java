// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Formatting: the chat colours and text modifiers the mod uses. */
public enum class_124 {
    field_1074("black", '0', 0x000000), // BLACK
    field_1058("dark_blue", '1', 0x0000AA), // DARK_BLUE
    field_1065("gold", '6', 0xFFAA00), // GOLD
    field_1080("gray", '7', 0xAAAAAA), // GRAY
    field_1060("green", 'a', 0x55FF55), // GREEN
    field_1075("aqua", 'b', 0x55FFFF), // AQUA
    field_1061("red", 'c', 0xFF5555), // RED
    field_1054("yellow", 'e', 0xFFFF55), // YELLOW
    field_1068("white", 'f', 0xFFFFFF), // WHITE
    field_1067("bold", 'l', -1); // BOLD

    private final String name;
    private final char code;
    private final int colorValue;

    class_124(String name, char code, int colorValue) {
        this.name = name;
        this.code = code;
        this.colorValue = colorValue;
    }

    /** The lower-case name used in text JSON ("aqua", "bold"). */
    public String getName() {
        return name;
    }

    public boolean isColor() {
        return colorValue >= 0;
    }

    public boolean isModifier() {
        return colorValue < 0;
    }

    /** RGB value of a colour, null for a modifier. */
    public Integer getColorValue() {
        return isColor() ? colorValue : null;
    }

    public static class_124 byName(String name) {
        for (class_124 formatting : values()) {
            if (formatting.name.equals(name)) return formatting;
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
