/*
 * Carries a player into event handlers through a shared base class, whose nested subclasses add
 * login, logout and clone variants. Every field is final, so an instance is fixed once built.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1657;

public class PlayerEvent {
    private final class_1657 player;
    public PlayerEvent(class_1657 player) {
        this.player = player;
    }
    public class_1657 getEntity() {
        return player;
    }
    public static final class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(class_1657 player) {
            super(player);
        }
    }
    @SuppressWarnings("unused")
    public static final class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(class_1657 player) {
            super(player);
        }
    }
    /**
     * Keeps both player objects plus the death flag, so handlers can compare the new player with
     * the one it replaces.
     */
    public static final class Clone extends PlayerEvent {
        private final class_1657 original;
        private final boolean death;
        public Clone(class_1657 player, class_1657 original,
                     boolean death) {
            super(player);
            this.original = original;
            this.death = death;
        }
        public class_1657 getOriginal() {
            return original;
        }
        public boolean isWasDeath() {
            return death;
        }
    }
}
