// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server-to-client payloads. The stand-in has one in-process client: a payload sent to a player
 * is encoded with its registered codec, decoded again from the bytes and handed to the client's
 * receiver for its channel when that player is the client's (see class_310.join).
 */
public final class ServerPlayNetworking {
    private static final List<Sent> SENT = new ArrayList<>();

    /** A payload as the client received it (after encode and decode), with the player it was sent to. */
    public record Sent(class_3222 player, class_8710 payload) {
    }

    private ServerPlayNetworking() {
    }

    /** Whether the player's client can receive this channel: it is registered and the player's client announced it. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return PayloadTypeRegistry.playS2C().has(id) && player.field_13987 != null && player.field_13987.channels.contains(id.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = roundTrip(payload);
        synchronized (SENT) {
            SENT.add(new Sent(player, received));
        }
        // Only the in-process client announces channels, so only its player's payloads reach it.
        if (canSend(player, payload.method_56479())) ClientPlayNetworking.deliver(received);
    }

    /** A sender for one player's connection. */
    public static PacketSender getSender(class_3222 player) {
        return payload -> send(player, payload);
    }

    /** Payloads sent so far, oldest first. */
    public static List<Sent> sent() {
        synchronized (SENT) {
            return List.copyOf(SENT);
        }
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_8710 roundTrip(class_8710 payload) {
        class_9139 codec = PayloadTypeRegistry.playS2C().codec((class_8710.class_9154) payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479().id() + " is not registered for play S2C");
        }
        class_9129 out = new class_9129(class_5455.STAND_IN);
        codec.encode(out, payload);
        class_9129 in = new class_9129(out.toByteArray(), class_5455.STAND_IN);
        class_8710 decoded = (class_8710) codec.decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479().id() + " left " + in.readableBytes()
                    + " bytes unread");
        }
        return decoded;
    }
}
