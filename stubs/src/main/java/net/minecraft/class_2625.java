// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// SignBlockEntity: the front and back text of a sign. Saved lines keep their rendered strings.
public class class_2625 extends class_2586 {
    private class_8242 frontText = new class_8242();
    private class_8242 backText = new class_8242();

    public class_2625(class_2338 pos, class_2680 state) {
        super("minecraft:sign", pos, state);
    }

    public class_8242 method_49853() { return frontText; } // getFrontText

    // setText: replaces one side's text; true when it changed.
    public boolean method_49840(class_8242 text, boolean front) {
        class_8242 previous = front ? frontText : backText;
        if (front) frontText = text;
        else backText = text;
        return previous != text;
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10566("front_text", write(frontText));
        nbt.method_10566("back_text", write(backText));
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        frontText = read(nbt.method_68568("front_text"));
        backText = read(nbt.method_68568("back_text"));
    }

    private static class_2487 write(class_8242 text) {
        class_2487 lines = new class_2487();
        for (int i = 0; i < 4; i++) lines.method_10582("line" + i, text.method_49859(i, false).getString());
        return lines;
    }

    private static class_8242 read(class_2487 lines) {
        class_8242 text = new class_8242();
        for (int i = 0; i < 4; i++) text = text.method_49857(i, class_2561.method_43470(lines.method_68564("line" + i, "")));
        return text;
    }
}
