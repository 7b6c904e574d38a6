/*
 * Sends construction previews from the server to each player and hands received previews to a
 * client-side handler. show sends a FULL packet on the first call or when the blueprint, origin,
 * rotation or layer change, and otherwise sends only a KEEP_ALIVE. It records what it sent per
 * player UUID in one shared static map. clear sends CLEAR only when a record existed, while forget
 * and reset drop records without sending anything. register adds the payload type and codec for
 * server-to-client use.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import ru.pelrivio.smartvillagers.platform.EventBus;

public final class PreviewSync {
    private PreviewSync() { }
    private record Sent(Blueprint blueprint, class_2338 origin, int rotation, int layer) { }

    /**
     * This is a no-op until setClientReceiver replaces it, so packets received before then are
     * dropped.
     */
    private static Consumer<PreviewPacket> receiver = packet -> { };
    private static final Map<UUID, Sent> sent = new HashMap<>();

    public static void register(EventBus bus) {
        PayloadTypeRegistry.playS2C().register(PreviewPacket.TYPE, PreviewPacket.STREAM_CODEC);
    }

    public static void setClientReceiver(Consumer<PreviewPacket> handler) {
        receiver = handler;
    }

    public static void receive(PreviewPacket packet) {
        receiver.accept(packet);
    }

    static boolean show(class_3222 player, ConstructionMenu.Draft draft) {
        if (!canReceive(player)) return false;
        var previous = sent.get(player.method_5667());
        // The blueprint is compared by identity, so an equal but distinct blueprint object
        // triggers a full resend.
        if (previous != null && previous.blueprint() == draft.blueprint
                && previous.origin().equals(draft.origin) && previous.rotation() == draft.rotation
                && previous.layer() == draft.layer) {
            send(player, PreviewPacket.control(PreviewPacket.KEEP_ALIVE));
        } else {
            var cells = draft.blueprint.rotated(draft.rotation).stream()
                    .map(cell -> new PreviewPacket.Cell(cell.pos(), cell.state())).toList();
            send(player, new PreviewPacket(PreviewPacket.FULL, draft.dimension, draft.origin, draft.layer, cells));
            // The record is stored only after a FULL send, so an unchanged draft next time gets a
            // KEEP_ALIVE that keeps the client deadline alive.
            sent.put(player.method_5667(), new Sent(draft.blueprint, draft.origin, draft.rotation, draft.layer));
        }
        // A false result means the player cannot receive the payload, and nothing was sent or
        // recorded.
        return true;
    }

    static void clear(class_3222 player) {
        // The record is removed even when the player cannot receive, so the next show after that
        // sends a FULL packet.
        if (sent.remove(player.method_5667()) != null && canReceive(player)) {
            send(player, PreviewPacket.control(PreviewPacket.CLEAR));
        }
    }

    private static boolean canReceive(class_3222 player) {
        // The field_13987 null check runs first, before Fabric is asked whether this player can be
        // sent the payload type.
        return player.field_13987 != null && ServerPlayNetworking.canSend(player, PreviewPacket.TYPE);
    }

    static void forget(UUID player) { sent.remove(player); }
    static void reset() { sent.clear(); }
    private static void send(class_3222 player, PreviewPacket packet) { ServerPlayNetworking.send(player, packet); }
}
