// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** MapColor: the colour a block shows on maps. */
public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0x000000); // CLEAR
    public static final class_3620 field_15996 = new class_3620(13, 0x8F7748); // OAK_TAN
    public static final class_3620 field_16005 = new class_3620(6, 0xA7A7A7); // IRON_GRAY
    public static final class_3620 field_16023 = new class_3620(11, 0x707070); // STONE_GRAY

    public final int field_16021; // id
    public final int field_16011; // color

    private class_3620(int id, int color) {
        this.field_16021 = id;
        this.field_16011 = color;
    }
}
