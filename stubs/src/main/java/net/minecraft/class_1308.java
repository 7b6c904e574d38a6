// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * MobEntity: navigation, move and look controls, AI switch, target, equipment drop chances.
 * Each server tick runs the brain, the navigation and the controls, then applies the velocity
 * and a plain fall onto the block below.
 */
public abstract class class_1308 extends class_1309 {
    private final class_1408 navigation;
    private final class_1335 moveControl;
    private final class_1333 lookControl;
    private final class_1308.DropChances dropChances = new class_1308.DropChances();
    private boolean aiDisabled;
    private class_1309 target;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        moveControl = new class_1335(this);
        lookControl = new class_1333(this);
        navigation = method_5965(world);
    }

    protected class_1408 method_5965(class_1937 world) { return new class_1409(this, world); } // createNavigation

    public class_1408 method_5942() { return navigation; } // getNavigation

    public class_1335 method_5962() { return moveControl; } // getMoveControl

    public class_1333 method_5988() { return lookControl; } // getLookControl

    public boolean method_5987() { return aiDisabled; } // isAiDisabled

    public void method_5977(boolean disabled) { aiDisabled = disabled; } // setAiDisabled

    public class_1309 method_5968() { return target; } // getTarget

    public void method_5980(class_1309 target) { this.target = target; } // setTarget

    /** How far (in blocks) this mob searches for paths. */
    public double followRange() { return 16.0; }

    /** Blocks per tick at speed 1. */
    public float method_6029() { return 0.25F; } // getMovementSpeed

    public void method_5946(class_1304 slot, float chance) { dropChances.chances.put(slot, chance); } // setEquipmentDropChance

    /** The equipment drop chances (newer getter). */
    public class_1308.DropChances method_66286() { return dropChances; }

    /** Each non-empty slot drops when its chance beats a random roll. */
    @Override
    protected void method_16078(class_3218 world, class_1282 source) {
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            if (!stack.method_7960() && dropChances.method_66240(slot) > random.method_43057()) {
                method_5673(slot, class_1799.field_8037);
                method_5775(world, stack);
            }
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481() || !(method_73183() instanceof class_3218 server)) return;
        if (!aiDisabled) {
            method_5958(server);
            navigation.method_6360();
            moveControl.method_6240();
            lookControl.method_6231();
        }
        applyVelocity();
        fall();
    }

    /** The mob's own AI step: runs the brain. */
    @SuppressWarnings("unchecked")
    protected void method_5958(class_3218 world) { // mobTick
        ((class_4095<class_1309>) method_18868()).method_19542(world, this);
    }

    /** Moves by the velocity when the blocks there are free, then lets it die down. */
    private void applyVelocity() {
        class_243 v = method_18798();
        if (v.field_1352 == 0 && v.field_1351 == 0 && v.field_1350 == 0) return;
        double nx = method_23317() + v.field_1352, ny = method_23318() + v.field_1351, nz = method_23321() + v.field_1350;
        if (free(nx, ny, nz)) method_5814(nx, ny, nz);
        double fx = v.field_1352 * 0.5, fy = v.field_1351 * 0.5, fz = v.field_1350 * 0.5;
        if (Math.abs(fx) < 0.003) fx = 0;
        if (Math.abs(fy) < 0.003) fy = 0;
        if (Math.abs(fz) < 0.003) fz = 0;
        method_18800(fx, fy, fz);
    }

    /** Falls onto the top of the block below unless standing, climbing, swimming or being steered. */
    private void fall() {
        if (moveControl.method_6241() || method_24828() || method_6101() || method_5799()) return;
        class_1937 world = method_73183();
        double ny = method_23318() - 0.4;
        int by = (int) Math.floor(ny);
        class_2338 below = new class_2338((int) Math.floor(method_23317()), by, (int) Math.floor(method_23321()));
        class_2680 state = world.method_8320(below);
        class_265 shape = state.method_26220(world, below);
        if (!shape.method_1110()) ny = Math.max(ny, by + shape.method_1105(class_2350.class_2351.field_11052));
        double drop = ny - method_23318();
        method_5814(method_23317(), ny, method_23321());
        method_5623(drop, !shape.method_1110(), state, below);
    }

    /** Feet and head blocks at the position have no collision shape (or are ladders). */
    private boolean free(double x, double y, double z) {
        class_1937 world = method_73183();
        for (int dy = 0; dy < 2; dy++) {
            class_2338 pos = new class_2338((int) Math.floor(x), (int) Math.floor(y) + dy, (int) Math.floor(z));
            class_2680 state = world.method_8320(pos);
            if (!state.method_27852(class_2246.field_9983) && !state.method_26220(world, pos).method_1110()) return false;
        }
        return true;
    }

    /** The chance, per slot, that the equipment drops when the mob dies (0.085 unless set). */
    public static final class DropChances {
        private final Map<class_1304, Float> chances = new EnumMap<>(class_1304.class);

        public float method_66240(class_1304 slot) { return chances.getOrDefault(slot, 0.085F); } // get
    }
}
