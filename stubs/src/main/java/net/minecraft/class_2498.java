// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BlockSoundGroup: the sounds of a kind of block ("block.<name>.break", "block.<name>.place"). */
public class class_2498 {
    public static final class_2498 field_11547 = new class_2498("wood"); // WOOD
    public static final class_2498 field_11533 = new class_2498("metal"); // METAL
    public static final class_2498 field_11544 = new class_2498("stone"); // STONE
    public static final class_2498 field_11529 = new class_2498("gravel"); // GRAVEL
    public static final class_2498 field_11535 = new class_2498("grass"); // GRASS
    public static final class_2498 field_11537 = new class_2498("glass"); // GLASS
    public static final class_2498 field_11526 = new class_2498("sand"); // SAND
    public static final class_2498 field_11534 = new class_2498("wool"); // WOOL

    private final String name;
    private class_3414 breakSound;
    private class_3414 placeSound;

    public class_2498(String name) {
        this.name = name;
    }

    public synchronized class_3414 method_10595() { // getBreakSound
        if (breakSound == null) breakSound = class_3414.of("block." + name + ".break");
        return breakSound;
    }

    public synchronized class_3414 method_10598() { // getPlaceSound
        if (placeSound == null) placeSound = class_3414.of("block." + name + ".place");
        return placeSound;
    }

    @Override
    public String toString() { return "BlockSoundGroup[" + name + "]"; }
}
