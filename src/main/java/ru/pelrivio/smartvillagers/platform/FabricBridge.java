/*
 * Connects Fabric callbacks to the shared EventBus by wrapping each callback's arguments in the
 * matching event object and posting it. Calling register twice adds every callback a second time.
 * Interaction callbacks turn a cancel into the event's chosen result. Villager trades are gathered
 * during registration by posting a VillagerTradesEvent for each profession in the smartvillagers
 * namespace.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.trade.TradeOfferHelper;
import net.minecraft.class_1269;
import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class FabricBridge {
    public static void register() {
        EventBus bus = EventBus.INSTANCE;
        ServerTickEvents.END_WORLD_TICK.register(level -> bus.post(new LevelTickEvent.Post(level)));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> bus.post(new ServerStoppedEvent()));
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> bus.post(new EntityJoinLevelEvent(entity, level)));
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> bus.post(new EntityLeaveLevelEvent(entity, level)));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> bus.post(new PlayerEvent.PlayerLoggedInEvent(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> bus.post(new PlayerEvent.PlayerLoggedOutEvent(handler.field_14140)));
        // alive is inverted for the Clone's third argument, so copying from a player who died
        // passes true.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> bus.post(new PlayerEvent.Clone(newPlayer, oldPlayer, !alive)));
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> bus.post(new RegisterCommandsEvent(dispatcher)));
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // On the client side, or when player.method_7325() is true, this returns
            // class_1269.field_5811 without posting any event.
            if (level.method_8608() || player.method_7325()) return class_1269.field_5811;
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, entity);
            bus.post(event);
            // Only a canceled event changes the outcome by returning its getCancellationResult;
            // otherwise the result is the same field_5811 as the early exit.
            return event.isCanceled() ? event.getCancellationResult() : class_1269.field_5811;
        });
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (level.method_8608() || player.method_7325()) return class_1269.field_5811;
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.method_17777(), hit.method_17780());
            bus.post(event);
            return event.isCanceled() ? event.getCancellationResult() : class_1269.field_5811;
        });
        // Posted from the AFTER callback and the post result is ignored, so canceling this
        // BreakEvent does not stop the break.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> bus.post(new BlockEvent.BreakEvent(level, pos, state, player)));
        // Only the class_7706.field_40197 tab is bridged; stacks accepted by listeners go to
        // entries.method_45420.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> bus.creative(new BuildCreativeModeTabContentsEvent(class_7706.field_40197, entries::method_45420)));
        // Runs once during register, so only professions already present in class_7923.field_41195
        // at that moment receive trades.
        for (class_5321<class_3852> key : class_7923.field_41195.method_42021()) {
            if (!key.method_29177().method_12836().equals("smartvillagers")) continue;
            Map<Integer, List<class_3853.class_1652>> trades = new HashMap<>();
            // Levels 1 to 5 are filled with empty lists first, so listeners can add to any level
            // without null checks.
            for (int i = 1; i <= 5; i++) trades.put(i, new ArrayList<>());
            bus.post(new VillagerTradesEvent(key, trades));
            for (int i = 1; i <= 5; i++) {
                // A final copy of i is needed because the lambda below captures the level.
                final int tier = i;
                TradeOfferHelper.registerVillagerOffers(key, tier, list -> list.addAll(trades.get(tier)));
            }
        }
    }
}
