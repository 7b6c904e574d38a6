// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** RaiderEntity: a hostile mob that may belong to a raid. */
public abstract class class_3763 extends class_1588 {
    private class_3765 raid;

    protected class_3763(class_1299<? extends class_3763> type, class_1937 world) {
        super(type, world);
    }

    public class_3765 method_16478() { return raid; } // getRaid

    public void setRaid(class_3765 raid) { this.raid = raid; }

    /** Dies (death callbacks see it still counted in its raid), then leaves its raid. */
    @Override
    public void method_6078(class_1282 source) { // onDeath
        super.method_6078(source);
        if (raid != null && method_29504()) raid.removeRaider(this);
    }
}
