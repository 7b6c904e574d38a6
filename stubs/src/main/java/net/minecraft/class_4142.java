// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** WalkTarget: where to walk, how fast, and how close counts as arrived. */
public class class_4142 {
    private final class_4115 lookTarget;
    private final float speed;
    private final int completionRange;

    public class_4142(class_4115 lookTarget, float speed, int completionRange) {
        this.lookTarget = lookTarget;
        this.speed = speed;
        this.completionRange = completionRange;
    }

    public class_4142(class_2338 pos, float speed, int completionRange) {
        this(new class_4115(pos), speed, completionRange);
    }

    public class_4142(class_1297 entity, float speed, int completionRange) {
        this(new class_4115(entity), speed, completionRange);
    }

    public class_4115 method_19094() { return lookTarget; } // getLookTarget

    public float method_19095() { return speed; } // getSpeed

    public int method_19096() { return completionRange; } // getCompletionRange
}
