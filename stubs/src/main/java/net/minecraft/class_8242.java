// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// SignText: the four lines of one side of a sign (unchangeable; withMessage gives a copy).
public class class_8242 {
    private final class_2561[] messages;

    public class_8242() {
        this(new class_2561[] {class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473()});
    }

    private class_8242(class_2561[] messages) {
        this.messages = messages;
    }

    public class_8242 method_49857(int line, class_2561 message) { // withMessage
        class_2561[] copy = messages.clone();
        copy[line] = message;
        return new class_8242(copy);
    }

    public class_2561 method_49859(int line, boolean filtered) { return messages[line]; } // getMessage
}
