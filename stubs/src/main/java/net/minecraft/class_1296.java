// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PassiveEntity: a breeding age that is negative for babies and counts towards zero each tick. */
public abstract class class_1296 extends class_1314 {
    private int breedingAge;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    public int method_5618() { return breedingAge; } // getBreedingAge

    public void method_5614(int age) { breedingAge = age; } // setBreedingAge

    @Override
    public boolean method_6109() { return breedingAge < 0; } // isBaby

    public void method_7217(boolean baby) { breedingAge = baby ? -24000 : 0; } // setBaby

    @Override
    public void method_5773() {
        super.method_5773();
        if (breedingAge < 0) breedingAge++;
        else if (breedingAge > 0) breedingAge--;
    }

    @Override
    public void method_5647(class_11372 view) {
        super.method_5647(view);
        view.nbt().method_10569("Age", breedingAge);
    }

    @Override
    public void method_5651(class_11368 view) {
        super.method_5651(view);
        breedingAge = view.nbt().method_68083("Age", 0);
    }
}
