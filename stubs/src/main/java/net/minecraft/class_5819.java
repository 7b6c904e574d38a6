// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Random: a seeded source of random numbers. */
public class class_5819 {
    private final java.util.Random random;

    public class_5819() {
        random = new java.util.Random();
    }

    public class_5819(long seed) {
        random = new java.util.Random(seed);
    }

    public static class_5819 method_43047() { return new class_5819(); } // create

    public static class_5819 method_43049(long seed) { return new class_5819(seed); } // create

    public int method_43048(int bound) { return random.nextInt(bound); } // nextInt

    public int method_43054() { return random.nextInt(); } // nextInt

    public long method_43055() { return random.nextLong(); } // nextLong

    public float method_43057() { return random.nextFloat(); } // nextFloat

    public double method_43058() { return random.nextDouble(); } // nextDouble

    public boolean method_43056() { return random.nextBoolean(); } // nextBoolean

    public void method_43052(long seed) { random.setSeed(seed); } // setSeed
}
