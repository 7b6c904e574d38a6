/*
 * Hands a player interaction to handlers. The base class stores the player and hand. Its
 * subclasses add either a target entity or a clicked block position and face. Handlers can also
 * set the result reported when the event is cancelled, which is stored on the event.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3965;

/**
 * Общий интеракт с игроком. Наследники задают цель взаимодействия:
 * сущность ({@link EntityInteract}) либо блок ({@link RightClickBlock}).
 */
public class PlayerInteractEvent extends Cancellable {
    protected final class_1657 player;
    protected final class_1268 hand;

    /**
     * Stays field_5811 unless a handler calls setCancellationResult; the field is mutable while
     * the rest of the event is final.
     */
    private class_1269 result = class_1269.field_5811;

    protected PlayerInteractEvent(class_1657 player, class_1268 hand) {
        this.player = player;
        this.hand = hand;
    }

    public class_1657 getEntity() { return player; }
    /**
     * The level and the item stack are fetched from the player on each call rather than stored, so
     * they reflect the player's state at the moment of the call.
     */
    public class_1937 getLevel() { return player.method_73183(); }
    public class_1268 getHand() { return hand; }

    public class_1799 getItemStack() { return player.method_5998(hand); }

    public void setCancellationResult(class_1269 result) {
        this.result = result;
    }

    public class_1269 getCancellationResult() { return result; }

    /** Событие взаимодействия с сущностью. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final class_1297 target;

        public EntityInteract(class_1657 player, class_1268 hand, class_1297 target) {
            super(player, hand);
            this.target = target;
        }

        public class_1297 getTarget() { return target; }
    }

    /** Событие правого клика по блоку. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final class_2338 pos;
        private final class_2350 face;

        /**
         * Takes only the face from the hit result via method_17780 and delegates; the rest of the
         * hit is not kept.
         */
        public RightClickBlock(class_1657 player, class_1268 hand, class_2338 pos, class_3965 hit) {
            this(player, hand, pos, hit.method_17780());
        }

        public RightClickBlock(class_1657 player, class_1268 hand, class_2338 pos, class_2350 face) {
            super(player, hand);
            this.pos = pos;
            this.face = face;
        }

        public class_2338 getPos() { return pos; }
        public class_2350 getFace() { return face; }
    }
}
