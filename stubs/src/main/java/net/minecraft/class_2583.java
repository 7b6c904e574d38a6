// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Objects;

/** Style: the immutable colour, modifiers and click/hover events of a text. Null means "not set". */
public final class class_2583 {
    /** EMPTY: nothing set. */
    public static final class_2583 EMPTY = new class_2583(null, null, null, null, null, null);

    private final class_124 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, Boolean bold, Boolean italic, Boolean underlined,
                       class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_124 getColor() {
        return color;
    }

    public Boolean getBold() {
        return bold;
    }

    public Boolean getItalic() {
        return italic;
    }

    public Boolean getUnderlined() {
        return underlined;
    }

    public class_2558 getClickEvent() {
        return clickEvent;
    }

    public class_2568 getHoverEvent() {
        return hoverEvent;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public class_2583 method_10949(class_2568 hoverEvent) { // withHoverEvent
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) { // withClickEvent
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** withColor: a colour sets the colour; a modifier is applied as with withFormatting. */
    public class_2583 method_10977(class_124 color) { // withColor
        // The game's withColor turns a modifier into no colour, clearing the colour, instead of
        // applying it as a modifier as this stub does.
        if (color != null && color.isModifier()) return withFormatting(color);
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10978(Boolean italic) { // withItalic
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(Boolean underlined) { // withUnderline
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 withBold(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** Colours replace the colour; modifiers switch their flag on. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.isColor()) return new class_2583(formatting, bold, italic, underlined, clickEvent, hoverEvent);
        // BOLD is the only modifier honoured here: italic, underline, the other modifiers and
        // RESET return this style unchanged, while the game's Style sets each modifier's flag and
        // turns RESET into the empty style.
        if (formatting == class_124.field_1067) return withBold(true);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2583 style && color == style.color && Objects.equals(bold, style.bold)
                && Objects.equals(italic, style.italic) && Objects.equals(underlined, style.underlined)
                && Objects.equals(clickEvent, style.clickEvent) && Objects.equals(hoverEvent, style.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : color.getName()) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
