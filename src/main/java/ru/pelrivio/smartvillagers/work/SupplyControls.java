/*
 * Runs the /villagersupply chat commands and a click-to-pick flow that links chests or barrels to
 * a courier station as supply sources or destinations. Each command first checks the player with
 * mayConfigure, then changes SupplyOrders and redraws the menu, whose clickable buttons issue the
 * same commands again. The source and destination commands store a pending Selection per player.
 * The next main-hand right-click on a block other than a station is intercepted by blockUse and
 * passed to select, which links the store if the pick is still valid. Messages are shown in
 * Russian or English according to the player's reported language.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5321;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

/**
 * Command and inspection UI for courier automatic supplies.
 */
public final class SupplyControls {
    /**
     * Pending pick: the dimension it began in, the station position, whether the store becomes a
     * source (true) or destination (false), and the level time at the start, which select compares
     * in ticks to expire the pick.
     */
    private record Selection(class_5321<class_1937> dimension, class_2338 station, boolean source, long started) {
    }

    /**
     * Holds at most one pending pick per player UUID; a later begin overwrites the earlier entry.
     * Entries are removed on cancel, successful link, expiry, logout and server stop.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    /**
     * Guard so that repeated register calls add only one listener instance to the event bus.
     */
    private static boolean registered;

    /**
     * Drops a player's pending supply pick; does nothing if there is none.
     */
    static void cancelSelection(UUID player) {
        SELECTIONS.remove(player);
    }

    public static void register() {
        if (!registered) {
            registered = true;
            Events.EVENT_BUS.register(new SupplyControls());
        }
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // Delegates to the static method so the same command tree can be registered straight onto
        // a dispatcher.
        registerCommands(event.getDispatcher());
    }

    /**
     * Maintenance commands are registered first. The root requires the source entity to be a
     * server player, which hides the tree from other sources, so every executes lambda can fetch
     * the player. The literal and argument names here must match the command strings that menu
     * builds for its buttons.
     */
    static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        MaintenanceControls.registerCommands(dispatcher);
        dispatcher.register(class_2170.method_9247("villagersupply")
                .requires(source -> source.method_9228() instanceof class_3222)
                .then(class_2170.method_9247("menu").then(class_2170.method_9244("station", class_2262.method_9698())
                        .executes(c -> menu(c.getSource().method_9207(), class_2262.method_48299(c, "station")))))
                .then(class_2170.method_9247("enable").then(class_2170.method_9244("station", class_2262.method_9698()).then(class_2170.method_9244("enabled",
                        BoolArgumentType.bool()).executes(c -> enable(c.getSource().method_9207(),
                        class_2262.method_48299(c, "station"), BoolArgumentType.getBool(c, "enabled"))))))
                .then(class_2170.method_9247("source").then(class_2170.method_9244("station", class_2262.method_9698()).executes(c -> begin(
                        c.getSource().method_9207(), class_2262.method_48299(c, "station"), true))))
                .then(class_2170.method_9247("destination").then(class_2170.method_9244("station", class_2262.method_9698()).executes(c -> begin(
                        c.getSource().method_9207(), class_2262.method_48299(c, "station"), false))))
                .then(class_2170.method_9247("remove_source").then(class_2170.method_9244("station", class_2262.method_9698()).then(
                        class_2170.method_9244("store", class_2262.method_9698()).executes(c -> remove(
                                c.getSource().method_9207(), class_2262.method_48299(c, "station"),
                                class_2262.method_48299(c, "store"), true)))))
                .then(class_2170.method_9247("remove_destination").then(class_2170.method_9244("station", class_2262.method_9698()).then(
                        class_2170.method_9244("store", class_2262.method_9698()).executes(c -> remove(
                                c.getSource().method_9207(), class_2262.method_48299(c, "station"),
                                class_2262.method_48299(c, "store"), false)))))
                .then(class_2170.method_9247("cancel").executes(c -> {
                    // Clears the pick and reports success even when nothing was pending.
                    class_3222 player = c.getSource().method_9207();
                    SELECTIONS.remove(player.method_5667());
                    tell(player, "Выбор склада отменён.", "Store selection cancelled.");
                    return 1;
                })));
    }

    /**
     * Passes only for a living, non-spectator player when the station position is loaded and still
     * holds a courier station block. With near set, the squared distance to the block centre must
     * be at most 100, i.e. 10 blocks. Example: station at 0,64,0 and player at 6.5,64.5,8.5 gives
     * 36+0+64 = 100, which is allowed.
     */
    private static boolean mayConfigure(class_3222 player, class_2338 station, boolean near) {
        return player.method_5805() && !player.method_7325() && player.method_51469().method_22340(station)
            && player.method_51469().method_8320(station).method_27852(CourierProfession.STATION.get())
            && (!near || player.method_5649((double) station.method_10263() + 0.5D, station.method_10264() + 0.5D,
            station.method_10260() + 0.5D) <= 100.0D);
    }

    /**
     * Prints the station header, the action buttons, the linked stores and up to 16 open demands;
     * it returns 1 after drawing, or the denied result when the player may not configure.
     */
    static int menu(class_3222 player, class_2338 station) {
        if (!mayConfigure(player, station, true)) {
            return denied(player);
        }
        SupplyOrders data = SupplyOrders.get(player.method_51469());
        // Space-separated coordinates for command arguments; coordinates() gives the
        // comma-separated form used for display.
        String pos = position(station);
        player.method_64398(class_2561.method_43470(text(player, "Автоснабжение ",
            "Automatic supplies ") + coordinates(station)).method_27695(class_124.field_1065, class_124.field_1067));
        // The enable button sends the negation of the current state, so clicking it toggles the
        // network on or off.
        player.method_64398(class_2561.method_43473()
            .method_10852(button(player, data.enabled(station) ? "Выключить" : "Включить",
                data.enabled(station) ? "Disable" : "Enable", "/villagersupply enable " + pos + " " + !data.enabled(station),
                "Разрешить курьеру выполнять заявки подключённых получателей.",
                "Allow this courier to fulfill linked consumers' orders."))
            .method_27693(" ")
            .method_10852(button(player, "Добавить источник", "Add source", "/villagersupply source " + pos,
                "Выберите сундук или бочку с продукцией для вывоза.",
                "Select a chest or barrel whose products may be exported."))
            .method_27693(" ")
            .method_10852(button(player, "Добавить получателя", "Add destination", "/villagersupply destination " + pos,
                "Выберите склад для стройки, ресторана, фермы или обслуживания деревни.",
                "Select a store for a build, restaurant, farm, or village maintenance."))
            .method_27693(" ")
            .method_10852(button(player, "Обновить", "Refresh", "/villagersupply menu " + pos,
                "Обновить список заявок.", "Refresh the order list.")));
        tell(player, "Получатели заказывают только недостающее. У стройки нужно нажать «Начать»; "
                + "сырой рыбе в ресторане нужен повар.",
            "Consumers request only shortages. Start the building project; raw fish at a restaurant needs a cook.");
        if (CourierRoutes.get(player.method_51469()).paused(station)) {
            tell(player, "Станция курьера на паузе: новые доставки остановлены.",
                "The courier station is paused: new deliveries are stopped.");
        }
        // Two passes, sources first and then destinations, each with its own heading and an
        // empty-list notice.
        for (boolean source : new boolean[]{true, false}) {
            player.method_64398(class_2561.method_43470(text(player, source ? "Источники:" : "Получатели:",
                source ? "Sources:" : "Destinations:")).method_27692(class_124.field_1054));
            List<class_2338> stores = source ? data.sources(station) : data.destinations(station);
            if (stores.isEmpty()) {
                tell(player, "Пока нет подключённых складов.", "No linked stores yet.");
            }
            for (class_2338 store : stores) {
                // Builds either "remove_source" or "remove_destination" followed by the station
                // and store positions, matching the two remove subcommands.
                player.method_64398(class_2561.method_43470("• " + coordinates(store) + " ").method_10852(button(player,
                        "Убрать", "Remove", "/villagersupply remove_" + (source ? "source " : "destination ")
                            + pos + " " + position(store),
                        "Отключить этот склад от автоснабжения.",
                        "Unlink this store from automatic supplies.")));
            }
        }
        List<SupplyDemand> demands = data.demands(station);
        player.method_64398(class_2561.method_43470(text(player, "Текущие заявки:", "Current orders:")).method_27692(class_124.field_1054));
        if (demands.isEmpty()) {
            tell(player, "Нет проверяемой нехватки. Проверьте стройку, ресторан, грядки фермера и подключённые склады.",
                "No observable shortage. Check the active build, restaurant, farmer's plots, and linked stores.");
        }
        // Caps the list at 16 lines. With 20 demands, only indices 0 to 15 are shown, and the rest
        // are not mentioned.
        for (int i = 0; i < Math.min(16, demands.size()); i++) {
            SupplyDemand demand = demands.get(i);
            String recipient;
            class_2561 item;
            // The consumer id prefix picks the label. Restaurant and farmland demands show fixed
            // text instead of an item. Other demands are labelled maintenance or build, and their
            // item name comes from the first alternative, so that list must not be empty.
            if (demand.consumer().startsWith("restaurant/")) {
                recipient = text(player, "Ресторан ", "Restaurant ");
                item = class_2561.method_43470(text(player, "продукты / блюда", "ingredients / meals"));
            } else if (demand.consumer().startsWith("farmland/")) {
                recipient = text(player, "Фермер ", "Farmer ");
                item = class_2561.method_43470(text(player, "мотыга", "hoe"));
            } else {
                recipient = MaintenanceSupply.isConsumer(demand.consumer())
                    ? text(player, "Обслуживание ", "Maintenance ") : text(player, "Стройка ", "Build ");
                item = new class_1799((class_1935) demand.alternatives().get(0)).method_7964();
            }
            class_5250 line = class_2561.method_43470("• " + recipient + coordinates(demand.anchor()) + ": ").method_10852(item);
            // Appends the missing count, e.g. "• Build 1, 64, 2: Oak Planks × 12".
            player.method_64398(line.method_27693(" × " + demand.missing()));
        }
        return 1;
    }

    /**
     * Turns the station's network on or off. If setEnabled throws IllegalArgumentException, this
     * is reported as the station limit and the command returns 0; on success the redrawn menu's
     * result is returned.
     */
    static int enable(class_3222 player, class_2338 station, boolean enabled) {
        if (!mayConfigure(player, station, true)) {
            return denied(player);
        }
        try {
            SupplyOrders.get(player.method_51469()).setEnabled(station, enabled);
            return menu(player, station);
        } catch (IllegalArgumentException ex) {
            tell(player, "Не удалось включить сеть: достигнут лимит станций.",
                "Could not enable this network: station limit reached.");
            return 0;
        }
    }

    /**
     * Clears this player's pending picks in the courier and forge controls, then stores a supply
     * pick here. The immutable copy of the station position and the level time are recorded so
     * select can check both later.
     */
    static int begin(class_3222 player, class_2338 station, boolean source) {
        if (!mayConfigure(player, station, true)) {
            return denied(player);
        }
        CourierControls.cancelSelection(player.method_5667());
        ForgeControls.cancelSelection(player.method_5667());
        SELECTIONS.put(player.method_5667(), new Selection(player.method_51469().method_27983(),
            station.method_10062(), source, player.method_51469().method_75260()));
        tell(player, source
                ? "ПКМ по складу-источнику: его продукцию сможет забирать курьер. На выбор 60 секунд."
                : "ПКМ по складу-получателю для стройки, ресторана, фермы или обслуживания деревни. На выбор 60 секунд.",
            source ? "Right-click a source store: its products may be collected by the courier. You have 60 seconds."
                : "Right-click a destination store for a build, restaurant, farm, or village maintenance. You have 60 seconds.");
        player.method_64398(button(player, "Отмена", "Cancel", "/villagersupply cancel",
            "Отменить выбор.", "Cancel selection."));
        return 1;
    }

    /**
     * Runs at highest priority and reacts only to main-hand clicks by non-spectator players who
     * have a pending pick. Clicking a courier station returns untouched, so that block's own
     * handling still runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void blockUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof class_3222 player && event.getHand() == class_1268.field_5808
            && SELECTIONS.containsKey(player.method_5667()) && !player.method_7325()) {
            // Clicking the station itself keeps its own handling
            if (player.method_51469().method_22340(event.getPos())
                && player.method_51469().method_8320(event.getPos()).method_27852(CourierProfession.STATION.get())) {
                return;
            }
            // Cancelling with a success result keeps the clicked container's normal use from
            // happening, and the clicked position is then offered as the store.
            event.setCanceled(true);
            event.setCancellationResult(class_1269.field_5812);
            select(player, event.getPos());
        }
    }

    /**
     * Validates and completes a pick. A missing pick returns 0.
     */
    static int select(class_3222 player, class_2338 store) {
        Selection selection = SELECTIONS.get(player.method_5667());
        if (selection == null) {
            return 0;
        }
        // A selection lasts 1200 ticks (60 seconds)
        if (!selection.dimension().equals(player.method_51469().method_27983())
            || !mayConfigure(player, selection.station(), false)
            || player.method_51469().method_75260() - selection.started() >= 1200L) {
            // The pick is discarded when the player changed dimension, the station is no longer
            // configurable (distance not checked here), or 1200 ticks have passed. Example:
            // started at 5000, a click at 6199 is accepted and one at 6200 expires.
            SELECTIONS.remove(player.method_5667());
            tell(player, "Выбор истёк или станция недоступна.", "Selection expired or the station is unavailable.");
            return 0;
        }
        // The clicked store must be within 8 blocks of the player (squared distance at most 64).
        // Failing this keeps the pick, so the player can retry before it expires.
        if (!player.method_5805() || player.method_7325() || player.method_5649((double) store.method_10263() + 0.5D,
            store.method_10264() + 0.5D, store.method_10260() + 0.5D) > 64.0D) {
            return denied(player);
        }
        // link throws IllegalArgumentException for an unacceptable store. The pick is removed only
        // after a successful link, so a rejected click leaves it active.
        try {
            SupplyOrders.get(player.method_51469()).link(selection.station(), store, selection.source());
            SELECTIONS.remove(player.method_5667());
            tell(player, "Склад подключён к автоснабжению.", "Store linked to automatic supplies.");
            // The menu is redrawn only if the player is still within 10 blocks of the station;
            // otherwise 1 is returned without output.
            return mayConfigure(player, selection.station(), true) ? menu(player, selection.station()) : 1;
        } catch (IllegalArgumentException ex) {
            tell(player, "Нужен загруженный сундук или бочка в радиусе станции. Максимум 16 складов каждого типа.",
                "Choose a loaded chest or barrel within station range. Each type allows at most 16 stores.");
            return 0;
        }
    }

    /**
     * Unlinks the store from the chosen list, then redraws the menu so the change is visible.
     */
    static int remove(class_3222 player, class_2338 station, class_2338 store, boolean source) {
        if (!mayConfigure(player, station, true)) {
            return denied(player);
        }
        SupplyOrders.get(player.method_51469()).unlink(station, store, source);
        return menu(player, station);
    }

    /**
     * Prevents a pick from lingering after the player leaves.
     */
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SELECTIONS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // Empties all picks, since the static map outlives a single server run.
        SELECTIONS.clear();
    }

    /**
     * Builds a bracketed, coloured label that runs cmd when clicked and shows the localized hover
     * text.
     */
    private static class_5250 button(class_3222 p, String ru, String en, String cmd,
        String hoverRu, String hoverEn) {
        return class_2561.method_43470("[" + text(p, ru, en) + "]").method_27694(s -> s.method_10977(class_124.field_1075)
            .method_10958(new class_2558.class_10609(cmd))
            .method_10949(new class_2568.class_10613(class_2561.method_43470(text(p, hoverRu, hoverEn)))));
    }

    /**
     * Shared refusal message; returning 0 makes the command report no success.
     */
    private static int denied(class_3222 p) {
        tell(p, "Подойдите к столу курьера. Настройки доступны обычным игрокам рядом.",
            "Move closer to the courier desk. Nearby survival players can configure it.");
        return 0;
    }

    /**
     * Returns ru when the player's language code, lower-cased, starts with "ru" (for example
     * "ru_ru"); every other language gets en.
     */
    private static String text(class_3222 p, String ru, String en) {
        return p.method_53823().comp_1951().toLowerCase(Locale.ROOT).startsWith("ru") ? ru : en;
    }

    private static void tell(class_3222 p, String ru, String en) {
        p.method_64398(class_2561.method_43470(text(p, ru, en)));
    }

    private static String position(class_2338 p) {
        return p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
    }

    /**
     * Comma-separated form for chat display, e.g. "10, 64, -3".
     */
    private static String coordinates(class_2338 p) {
        return p.method_10263() + ", " + p.method_10264() + ", " + p.method_10260();
    }
}
