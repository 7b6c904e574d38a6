// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// BlockEntity: extra data of one block (containers, signs), saved to NBT with its id and position.
public abstract class class_2586 {
    private final String id;
    protected final class_2338 field_11867; // pos
    private class_2680 cachedState;
    protected class_1937 field_11863; // world
    private boolean removed;

    protected class_2586(String id, class_2338 pos, class_2680 state) {
        this.id = id;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    // The block entity a block state comes with, or null when its block has none.
    public static class_2586 create(class_2338 pos, class_2680 state) {
        class_2248 block = state.method_26204();
        if (block instanceof class_2281) {
            return new class_2595(pos, state);
        }
        if (block == class_2246.field_16328) return new class_3719(pos, state);
        if (block == class_2246.field_10121) return new class_2625(pos, state);
        if (block == class_2246.field_16332) return new class_3721(pos, state);
        return null;
    }

    public class_2338 method_11016() { return field_11867; } // getPos

    public class_2680 method_11010() { return cachedState; } // getCachedState

    public void method_31664(class_2680 state) { cachedState = state; } // setCachedState

    public class_1937 method_10997() { return field_11863; } // getWorld

    public void method_31662(class_1937 world) { field_11863 = world; } // setWorld

    public boolean method_11015() { return removed; } // isRemoved

    public void method_11012() { removed = true; } // markRemoved

    public void method_5431() { // markDirty: chunks are not saved in the stand-in, so nothing is queued
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) { // readNbt
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) { // writeNbt
    }

    public class_2487 method_38242(class_7225.class_7874 registries) { // createNbtWithIdentifyingData
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        nbt.method_10582("id", id);
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        return nbt;
    }

    // createFromNbt: the state's block entity filled from the NBT, or null when the id does not match.
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        class_2586 blockEntity = create(pos, state);
        if (blockEntity == null || !blockEntity.id.equals(nbt.method_68564("id", ""))) return null;
        blockEntity.method_11014(nbt, registries);
        return blockEntity;
    }
}
