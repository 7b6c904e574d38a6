// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** LookTarget: a fixed block position, or an entity followed wherever it is. */
public class class_4115 {
    private final class_2338 pos;
    private final class_1297 entity;

    public class_4115(class_2338 pos) {
        this.pos = pos.method_10062();
        this.entity = null;
    }

    public class_4115(class_1297 entity) {
        this.pos = null;
        this.entity = entity;
    }

    public class_2338 method_18989() { return entity != null ? entity.method_24515() : pos; } // getBlockPos

    public class_243 method_18991() { return entity != null ? entity.method_73189() : class_243.method_24953(pos); } // getPos
}
