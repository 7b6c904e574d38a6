// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/**
 * ServerCommandSource: who runs a command, where, with which permission level. Feedback and
 * errors are kept here in order and also sent to the player when the source is one.
 */
public class class_2168 {
    private final class_1297 entity;
    private final double x;
    private final double y;
    private final double z;
    private final class_3218 world;
    private final int level;
    private final MinecraftServer server;
    private final List<class_2561> feedback = new ArrayList<>();
    private final List<class_2561> errors = new ArrayList<>();

    /** A source at a position, with an entity (or null for the console). */
    public class_2168(class_1297 entity, double x, double y, double z, class_3218 world, int level, MinecraftServer server) {
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.world = world;
        this.level = level;
        this.server = server;
    }

    /** The source of a player's own commands: at the player, in the player's world. */
    public class_2168(class_3222 player, int level) {
        this(player, player.method_23317(), player.method_23318(), player.method_23321(), player.method_51469(), level,
                player.method_51469() == null ? null : player.method_51469().method_8503());
    }

    // getEntity
    public class_1297 method_9228() {
        return entity;
    }

    // getPlayer: the player running the command, or null
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    // getPlayerOrThrow
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // getWorld
    public class_3218 method_9225() {
        return world;
    }

    // getServer
    public MinecraftServer method_9211() {
        return server;
    }

    // hasPermissionLevel
    public boolean method_9259(int required) {
        return level >= required;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    // sendFeedback(text supplier, broadcast to operators)
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        class_2561 message = text.get();
        feedback.add(message);
        class_3222 player = method_44023();
        if (player != null) {
            player.method_64398(message);
        }
    }

    // sendError
    public void method_9213(class_2561 message) {
        errors.add(message);
        class_3222 player = method_44023();
        if (player != null) {
            player.method_64398(message);
        }
    }

    /** Feedback sent so far, oldest first. */
    public List<class_2561> feedback() {
        return Collections.unmodifiableList(feedback);
    }

    /** Errors sent so far, oldest first. */
    public List<class_2561> errors() {
        return Collections.unmodifiableList(errors);
    }
}
