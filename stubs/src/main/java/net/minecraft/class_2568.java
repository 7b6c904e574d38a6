// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** HoverEvent: what hovering over a piece of chat text shows. */
public interface class_2568 {
    /** The action name used in text JSON. */
    String action();

    /** ShowText: hovering shows another text. */
    record class_10613(class_2561 value) implements class_2568 {
        @Override
        public String action() {
            return "show_text";
        }
    }
}
