// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ItemUsageContext: who used which stack on which block face. */
public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;

    /** The player's world and the stack in the given hand. */
    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_73183(), player, hand, player.method_5998(hand), hit);
    }

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1657 method_8036() { // getPlayer
        return player;
    }

    /** The clicked block. */
    public class_2338 method_8037() { // getBlockPos
        return hit.method_17777();
    }

    public class_1799 method_8041() { // getStack
        return stack;
    }

    public class_1937 method_8045() { // getWorld
        return world;
    }

    public class_1268 getHand() {
        return hand;
    }

    public class_2350 getSide() {
        return hit.method_17780();
    }

    public class_3965 getHitResult() {
        return hit;
    }
}
