// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * ItemPlacementContext: a usage context for placing a block. The block goes into the clicked
 * block when that one is replaceable, otherwise next to it on the clicked side.
 */
public class class_1750 extends class_1838 {
    private final class_2338 placementPos;
    private final boolean replaceClicked;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this(player.method_73183(), player, hand, stack, hit);
    }

    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
        this.replaceClicked = world.method_8320(hit.method_17777()).method_45474();
        this.placementPos = replaceClicked ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
    }

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.getHand(), context.method_8041(), context.getHitResult());
    }

    /** The position the block goes to. */
    @Override
    public class_2338 method_8037() { // getBlockPos
        return placementPos;
    }

    /** Whether the placement position can take a block (its current block is replaceable). */
    public boolean canPlace() {
        return replaceClicked || method_8045().method_8320(placementPos).method_45474();
    }
}
