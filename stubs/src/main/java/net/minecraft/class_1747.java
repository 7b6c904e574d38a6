// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BlockItem: an item that places its block. */
public class class_1747 extends class_1792 {
    private class_2248 block;
    /** For a vanilla block item made before its block is known: the block's id, looked up on first use. */
    private final class_2960 blockId;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        this.blockId = null;
        class_1792.linkBlock(block, this);
    }

    /** A block item for the block registered under blockId (air when there is none). */
    public class_1747(class_2960 blockId, class_1792.class_1793 settings) {
        super(settings);
        this.blockId = blockId;
    }

    public class_2248 method_7711() { // getBlock
        if (block == null) {
            block = class_7923.field_41175.method_63535(blockId);
            if (class_7923.field_41175.method_10250(blockId)) class_1792.linkBlock(block, this);
        }
        return block;
    }

    /**
     * place: puts the block's default state at the context's placement position when that spot is
     * replaceable and the state can stand there, then uses up one item (not in creative mode).
     */
    public class_1269 method_7712(class_1750 context) {
        if (!context.canPlace()) return class_1269.field_5814;
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 state = method_7711().method_9564();
        if (state == null || !state.method_26184(world, pos)) return class_1269.field_5814;
        if (!world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_1657 player = context.method_8036();
        if (player == null || !player.method_31549().field_7477) context.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
