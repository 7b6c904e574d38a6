// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

/**
 * PlayerEntity: profile, inventory, abilities, experience, the open screen handler, and the
 * messages sent to the player (kept in order; see receivedMessages).
 */
public abstract class class_1657 extends class_1309 {
    private static int nextSyncId = 1;

    public class_1703 field_7512; // currentScreenHandler
    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    private final List<class_2561> messages = new ArrayList<>();
    private int totalExperience;
    private boolean spectator;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.id());
        inventory = new class_1661(this);
    }

    public GameProfile method_7334() { return profile; } // getGameProfile

    public class_1661 method_31548() { return inventory; } // getInventory

    public class_1656 method_31549() { return abilities; } // getAbilities

    /** Creative mode (newer name). */
    public boolean method_68878() { return abilities.field_7477; }

    @Override
    public boolean method_7325() { return spectator; } // isSpectator

    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    public int totalExperience() { return totalExperience; }

    public void method_7255(int experience) { totalExperience = Math.max(0, totalExperience + experience); } // addExperience

    /** Puts the stack into the inventory; true when all of it went in. */
    public boolean method_7270(class_1799 stack) { // giveItemStack
        return inventory.method_7394(stack);
    }

    /** Throws the stack out in front of the player as an item entity. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { // dropItem
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_73183(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        method_73183().method_8649(item);
        return item;
    }

    /** Opens the screen the factory builds; empty when it builds none. */
    public OptionalInt method_17355(class_3908 factory) { // openHandledScreen
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != null) method_7346();
        int syncId = nextSyncId++;
        class_1703 handler = factory.method_17357(syncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        return OptionalInt.of(syncId);
    }

    public void method_7346() { // closeHandledScreen
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
    }

    /** Records the message (chat or overlay) for the player. */
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage
        messages.add(message);
    }

    /** The messages the player has been sent, oldest first. */
    public List<class_2561> receivedMessages() { return Collections.unmodifiableList(messages); }

    @Override
    public void method_5647(class_11372 view) {
        super.method_5647(view);
        view.nbt().method_10569("XpTotal", totalExperience);
        view.nbt().method_10556("Creative", abilities.field_7477);
    }

    @Override
    public void method_5651(class_11368 view) {
        super.method_5651(view);
        totalExperience = view.nbt().method_68083("XpTotal", 0);
        abilities.field_7477 = view.nbt().method_68566("Creative", false);
    }
}
