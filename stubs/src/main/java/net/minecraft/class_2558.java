// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ClickEvent: what clicking a piece of chat text does. */
public interface class_2558 {
    /** The action name used in text JSON. */
    String action();

    /** RunCommand: clicking runs the command. */
    record class_10609(String command) implements class_2558 {
        @Override
        public String action() {
            return "run_command";
        }
    }

    /** SuggestCommand: clicking puts the command into the chat box. */
    record class_10610(String command) implements class_2558 {
        @Override
        public String action() {
            return "suggest_command";
        }
    }
}
