/*
 * Gives players chat controls for courier stations: a /courier command tree, right-click handlers,
 * and menus whose clickable buttons run those same commands. A route is made in two steps that are
 * kept per player in a static map. begin records the station, a held-item filter and the start
 * tick; the first store clicked becomes the source; the second is added to CourierRoutes as the
 * destination, and the selection is then dropped. Station commands recheck the player and station
 * through mayConfigure before they touch route data, then redraw a menu, while cargo recovery
 * checks the courier instead. Every message is chosen per player between Russian and English.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5242;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class CourierControls {
    /**
     * Selection lifetime in level ticks. select compares the ticks elapsed since begin against
     * this value; at 20 ticks per second, 1200 matches the "60 seconds" the prompt promises.
     */
    private static final long SELECTION_TICKS = 1200;
    /**
     * Pending route selections keyed by player UUID. put replaces, so each player has at most one.
     * Entries leave on completion, on cancel, on a failed check in select, on logout and on server
     * stop.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    /**
     * Makes register idempotent, so repeated calls subscribe only one handler instance; all
     * instances would share the static selection map anyway.
     */
    private static boolean registered;

    /**
     * Package-visible so other controls can drop this player's route selection, the same way begin
     * drops the supply and forge selections, which keeps one selection mode active per player.
     */
    static void cancelSelection(UUID player) {
        SELECTIONS.remove(player);
    }

    /**
     * Snapshot of a route being built. dimension and station tie it to one place, filter is a
     * one-item copy of the held stack or empty for all items, and started is the level tick at
     * begin. source stays null until the first store is chosen. Being a record it cannot be
     * changed, so withSource builds a copy that must be put back into the map.
     */
    private record Selection(class_5321<class_1937> dimension, class_2338 station, class_1799 filter,
                             long started, class_2338 source) {
        Selection withSource(class_2338 position) {
            return new Selection(dimension, station, filter, started, position.method_10062());
        }
    }

    /**
     * Safe to call more than once; only the first call subscribes to the event bus.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        Events.EVENT_BUS.register(new CourierControls());
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Every subcommand requires the source entity to be a class_3222, so method_9207 in the
     * executors has a player to act on. The literal paths and argument orders here must match the
     * command strings built by menu, filterMenu, begin and entityUse, because those buttons send
     * them as typed text. "item" is a greedy string and comes last, so an item id with a colon
     * passes through unchanged.
     */
    static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("courier")
            .requires(source -> source.method_9228() instanceof class_3222)
            .then(class_2170.method_9247("menu")
                .then(class_2170.method_9244("station", class_2262.method_9698())
                    .executes(context -> menu(context.getSource().method_9207(),
                        class_2262.method_48299(context, "station")))))
            .then(class_2170.method_9247("add")
                .then(class_2170.method_9244("station", class_2262.method_9698())
                    .executes(context -> begin(context.getSource().method_9207(),
                        class_2262.method_48299(context, "station")))))
            .then(class_2170.method_9247("pause")
                .then(class_2170.method_9244("station", class_2262.method_9698())
                    .then(class_2170.method_9244("paused", BoolArgumentType.bool())
                        .executes(context -> pause(context.getSource().method_9207(),
                            class_2262.method_48299(context, "station"),
                            BoolArgumentType.getBool(context, "paused"))))))
            .then(class_2170.method_9247("remove")
                .then(class_2170.method_9244("station", class_2262.method_9698())
                    .then(class_2170.method_9244("route", class_5242.method_27643())
                        .executes(context -> remove(context.getSource().method_9207(),
                            class_2262.method_48299(context, "station"),
                            class_5242.method_27645(context, "route"))))))
            .then(class_2170.method_9247("filter")
                .then(class_2170.method_9244("station", class_2262.method_9698())
                    .then(class_2170.method_9244("route", class_5242.method_27643())
                        .executes(context -> filterMenu(context.getSource().method_9207(),
                            stationArgument(context), class_5242.method_27645(context, "route")))
                        .then(class_2170.method_9247("add")
                            .executes(context -> addHeldFilter(context.getSource().method_9207(),
                                stationArgument(context), class_5242.method_27645(context, "route"))))
                        .then(class_2170.method_9247("remove")
                            .then(class_2170.method_9244("item", StringArgumentType.greedyString())
                                .executes(context -> removeItemFilter(context.getSource().method_9207(),
                                    stationArgument(context), class_5242.method_27645(context, "route"),
                                    StringArgumentType.getString(context, "item")))))
                        .then(class_2170.method_9247("all")
                            .executes(context -> setFilter(context.getSource().method_9207(),
                                stationArgument(context), class_5242.method_27645(context, "route"),
                                Optional.empty()))))))
            .then(class_2170.method_9247("cargo")
                .then(class_2170.method_9244("villager", class_5242.method_27643())
                    .executes(context -> recover(context.getSource().method_9207(),
                        class_5242.method_27645(context, "villager")))))
            .then(class_2170.method_9247("cancel")
                .executes(context -> {
                    // Cancel always succeeds and returns 1, even when no selection was pending.
                    class_3222 player = context.getSource().method_9207();
                    SELECTIONS.remove(player.method_5667());
                    tell(player, "Выбор маршрута отменён.", "Route selection cancelled.");
                    return 1;
                })));
    }

    /**
     * Runs at HIGHEST priority so that station clicks and store picks are consumed before
     * lower-priority handlers act on the same click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void blockUse(PlayerInteractEvent.RightClickBlock event) {
        // Only main-hand clicks are handled, so a single click is not processed once per hand.
        if (!(event.getEntity() instanceof class_3222 player) || player.method_7325()
            || event.getHand() != class_1268.field_5808) return;
        class_2338 pos = event.getPos();
        // A station click opens its menu. When method_5715 is true and no selection is pending,
        // the event is left alone. During a selection, clicking a station opens its menu rather
        // than selecting it as a store.
        if (player.method_51469().method_8320(pos).method_27852(CourierProfession.STATION.get())) {
            if (player.method_5715() && !SELECTIONS.containsKey(player.method_5667())) return;
            handled(event);
            menu(player, pos);
        } else if (SELECTIONS.containsKey(player.method_5667())) {
            handled(event);
            select(player, pos);
        }
    }

    /**
     * Handles a click on a living courier villager only when method_5715 is true and the distance
     * measure is at most 64. It cancels the interaction and prints the courier's status, its
     * workstation and a recovery button.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void entityUse(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof class_3222 player) || player.method_7325()
            || event.getHand() != class_1268.field_5808 || !player.method_5715()
            || !(event.getTarget() instanceof class_1646 villager)
            || !CourierProfession.isCourier(villager)
            || player.method_5858(villager) > 64.0 || !villager.method_5805()) return;
        event.setCanceled(true);
        event.setCancellationResult(class_1269.field_5812);
        player.method_64398(class_2561.method_43470(CourierWork.status(villager, russian(player)))
            .method_27692(class_124.field_1065));
        // station can be null when the courier has no workstation; the workstation line is then
        // skipped.
        class_2338 station = CourierWork.station(villager);
        if (station != null) player.method_64398(class_2561.method_43470(text(player,
            "Рабочее место: ", "Workstation: ") + coordinates(station)));
        // The button sends the villager's UUID; recover repeats every check when it is clicked,
        // because the command can also be typed by hand.
        player.method_64398(button(player, "Забрать груз", "Recover cargo",
            "/courier cargo " + villager.method_5667(),
            "Получить реальные предметы, которые несёт курьер.",
            "Take the items currently carried by this courier."));
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SELECTIONS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        SELECTIONS.clear();
    }

    /**
     * Shared by blockUse: cancels the click and reports field_5812 as the result, so the event
     * counts as handled.
     */
    private static void handled(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(class_1269.field_5812);
    }

    /**
     * True only for a living non-spectator player, a station position that method_22340 accepts,
     * and a block that is still a station. With near set, the player must also be within 100 of
     * the block centre by method_5649; for a station at 10,64,10 the centre is 10.5,64.5,10.5.
     * select passes false, because stores can be away from the station and the clicked block has
     * its own limit of 64.
     */
    private static boolean mayConfigure(class_3222 player, class_2338 station, boolean near) {
        class_3218 level = player.method_51469();
        return player.method_5805() && !player.method_7325() && level.method_22340(station)
            && level.method_8320(station).method_27852(CourierProfession.STATION.get())
            && (!near || player.method_5649(station.method_10263() + 0.5, station.method_10264() + 0.5,
            station.method_10260() + 0.5) <= 100);
    }

    /**
     * Draws the full station menu: the header, the supply, add, list and pause buttons, one line
     * per route with its filter, status and buttons, and then the couriers bound to this station.
     * It returns 1 once the checks pass.
     */
    static int menu(class_3222 player, class_2338 station) {
        if (!mayConfigure(player, station, true)) return denied(player);
        CourierRoutes data = CourierRoutes.get(player.method_51469());
        player.method_64398(class_2561.method_43470(text(player,
            "Почтовая станция ", "Courier station ") + coordinates(station))
            .method_27695(class_124.field_1065, class_124.field_1067));
        // Space-separated so it parses as the block position argument of the commands;
        // coordinates, with commas, is only for display.
        String location = commandPosition(station);
        player.method_64398(button(player, "Автоснабжение", "Automatic supplies",
            "/villagersupply menu " + location,
            "Подключить склады и выполнять заявки стройки и ресторана.",
            "Link stores and fulfill building and restaurant orders."));
        player.method_64398(class_2561.method_43473()
            .method_10852(button(player, "Добавить маршрут", "Add route", "/courier add " + location,
                "Затем выберите источник и получателя. Предмет в руке задаёт фильтр; пустая рука — всё.",
                "Then select the source and destination. Held item filters deliveries; empty hand accepts everything."))
            .method_27693(" ")
            .method_10852(button(player, "Список", "List", "/courier menu " + location,
                "Обновить маршруты и состояние курьеров.", "Refresh routes and courier status."))
            .method_27693(" ")
            .method_10852(button(player, data.paused(station) ? "Продолжить" : "Пауза",
                data.paused(station) ? "Resume" : "Pause",
                "/courier pause " + location + " " + !data.paused(station),
                "При паузе курьер сохраняет груз и не забирает новые посылки.",
                "Pause preserves carried cargo and stops new pickups.")));
        List<CourierRoutes.Route> routes = data.routes(station);
        if (routes.isEmpty()) tell(player,
            "Маршрутов нет. Добавьте маршрут и выберите два склада.",
            "No routes. Add a route and select two stores.");
        // Numbers are 1-based for display only. The filter and remove buttons carry route.id(), so
        // they do not depend on list position.
        for (int i = 0; i < routes.size(); i++) {
            CourierRoutes.Route route = routes.get(i);
            class_5250 line = class_2561.method_43470(i + 1 + ". " + coordinates(route.source()) + " → "
                + coordinates(route.destination()) + text(player, "; фильтр: ", "; filter: "));
            line.method_10852(filterSummary(player, route));
            line.method_27693(" ").method_10852(button(player, "Фильтр", "Filter",
                "/courier filter " + location + " " + route.id(),
                "Выбрать, какие виды предметов курьер может забрать с этого склада.",
                "Choose which item types the courier may take from this source."));
            line.method_10852(class_2561.method_43470("; " + routeStatus(player, station, route))
                .method_27692(class_124.field_1080));
            line.method_27693(" ").method_10852(button(player, "Удалить", "Remove",
                "/courier remove " + location + " " + route.id(),
                "Удалить маршрут. Переносимый груз останется у курьера.",
                "Remove this route. Any carried items remain with the courier."));
            player.method_64398(line);
        }
        // Looks in the station's block box widened by the route radius plus 16 on each side, for
        // example 48 when the radius is 32, and keeps living couriers whose workstation equals
        // this station.
        List<class_1646> couriers = player.method_51469().method_8390(class_1646.class,
            new class_238(station).method_1014(SmartVillagersConfig.COURIER_ROUTE_RADIUS.get() + 16),
            v -> v.method_5805() && CourierProfession.isCourier(v)
                && station.equals(CourierWork.station(v)));
        if (couriers.isEmpty()) tell(player,
            "У станции пока нет курьера. Безработный житель займёт рабочее место днём.",
            "No courier is assigned yet. An unemployed villager can claim this workstation during the day.");
        for (class_1646 courier : couriers) {
            class_5250 line = class_2561.method_43470(CourierWork.status(courier, russian(player)));
            // The recover button appears only within the same distance limit of 64 that recover
            // checks.
            if (player.method_5858(courier) <= 64) line.method_27693(" ").method_10852(button(player,
                "Забрать груз", "Recover cargo", "/courier cargo " + courier.method_5667(),
                "Получить груз из рук этого курьера.", "Take this courier's carried items."));
            player.method_64398(line);
        }
        return 1;
    }

    /**
     * Starts a route selection after the usual station check. It first cancels supply and forge
     * selections, then refuses when the station already holds COURIER_MAX_ROUTES routes. It
     * returns 0 on refusal.
     */
    static int begin(class_3222 player, class_2338 station) {
        if (!mayConfigure(player, station, true)) return denied(player);
        SupplyControls.cancelSelection(player.method_5667());
        ForgeControls.cancelSelection(player.method_5667());
        if (CourierRoutes.get(player.method_51469()).routes(station).size()
            >= SmartVillagersConfig.COURIER_MAX_ROUTES.get()) {
            tell(player, "У станции уже максимальное число маршрутов. Удалите ненужный.",
                "This station has the maximum number of routes. Remove an unused route.");
            return 0;
        }
        // The held stack is copied and its count set to 1, so the filter records the item and not
        // a quantity; an empty hand leaves the filter empty, which means all items.
        class_1799 filter = player.method_6047().method_7972();
        if (!filter.method_7960()) filter.method_7939(1);
        // started is the level tick from method_75260; select measures the timeout from it.
        SELECTIONS.put(player.method_5667(), new Selection(player.method_51469().method_27983(),
            station.method_10062(), filter, player.method_51469().method_75260(), null));
        tell(player,
            "Выберите источник: ПКМ по сундуку или бочке. Затем выберите получателя. На выбор — 60 секунд.",
            "Select the source: right-click a chest or barrel, then select the destination. You have 60 seconds.");
        player.method_64398(class_2561.method_43470(text(player, "Фильтр: ", "Filter: "))
            .method_10852(filter.method_7960() ? class_2561.method_43470(text(player, "всё", "all items")) : filter.method_7964())
            .method_27693(" ")
            .method_10852(button(player, "Отмена", "Cancel", "/courier cancel",
                "Отменить выбор маршрута.", "Cancel route selection.")));
        return 1;
    }

    /**
     * Handles one store click for a pending selection. The first valid store becomes the source,
     * the second becomes the destination and creates the route. Any check failing before a store
     * is accepted either cancels the whole selection or only rejects this click.
     */
    static int select(class_3222 player, class_2338 pos) {
        Selection selection = SELECTIONS.get(player.method_5667());
        if (selection == null) return 0;
        // These cases cancel the selection: a different dimension, a station that is gone or
        // unloaded, a player who is dead or spectating, or a timeout. For example, started 5000
        // and a current tick of 6200 gives 1200, which is not below SELECTION_TICKS, so the
        // selection is dropped.
        if (selection.dimension() != player.method_51469().method_27983()
            || !mayConfigure(player, selection.station(), false)
            || player.method_51469().method_75260() - selection.started() >= SELECTION_TICKS) {
            SELECTIONS.remove(player.method_5667());
            tell(player, "Выбор отменён: истекло время, станция исчезла или вы сменили измерение.",
                "Selection cancelled: time expired, the station was removed, or you changed dimension.");
            return 0;
        }
        // A click too far from the block centre is denied, but the selection is kept so the player
        // can move closer and click again.
        if (!player.method_5805() || player.method_7325() || player.method_5649(pos.method_10263() + 0.5,
            pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 64.0) return denied(player);
        // canonicalStore returns null for anything that is not a loaded store, and the message
        // treats both halves of a double chest as one store. The source and destination therefore
        // compare as canonical positions.
        class_2338 store = CourierRoutes.canonicalStore(player.method_51469(), pos);
        if (store == null) {
            tell(player, "Нужен загруженный сундук, сундук-ловушка или бочка.",
                "Choose a loaded chest, trapped chest, or barrel.");
            return 0;
        }
        // The radius is measured from the station to the store, not from the player.
        if (!CourierRoutes.withinRadius(selection.station(), store)) {
            tell(player, "Склад слишком далеко от станции: предел "
                + SmartVillagersConfig.COURIER_ROUTE_RADIUS.get() + " блоков и 16 по высоте.",
                "Store is too far from the station: limit "
                + SmartVillagersConfig.COURIER_ROUTE_RADIUS.get() + " blocks and 16 vertically.");
            return 0;
        }
        // The first valid click stores only the source. started is carried over, so the 60-second
        // limit covers both picks.
        if (selection.source() == null) {
            SELECTIONS.put(player.method_5667(), selection.withSource(store));
            tell(player, "Источник выбран " + coordinates(store) + ". Теперь выберите склад получателя.",
                "Source selected " + coordinates(store) + ". Now select the destination store.");
            return 1;
        }
        // On the second pick, add receives the canonical source and destination. Its
        // IllegalArgumentException messages "same" and "duplicate" choose specific texts; any
        // other message gets the general one. On failure the selection remains, so another
        // destination can be clicked.
        try {
            CourierRoutes.get(player.method_51469()).add(selection.station(), selection.source(),
                store, selection.filter());
            SELECTIONS.remove(player.method_5667());
            tell(player, "Маршрут доставки добавлен.", "Delivery route added.");
            // The player may be at a distant store, so the menu is shown only if mayConfigure with
            // near set passes; otherwise the station's coordinates are printed instead.
            return menuFromSelection(player, selection.station());
        } catch (IllegalArgumentException exception) {
            if ("same".equals(exception.getMessage())) tell(player,
                "Источник и получатель должны быть разными складами. Половины двойного сундука — один склад.",
                "Source and destination must be different stores. Both halves of a double chest are one store.");
            else if ("duplicate".equals(exception.getMessage())) tell(player,
                "Такой маршрут с этим фильтром уже есть.",
                "This route and filter already exist.");
            else tell(player, "Не удалось добавить маршрут: проверьте оба склада, расстояние и число маршрутов.",
                "Could not add route: check both stores, distance, and route limit.");
            return 0;
        }
    }

    private static int menuFromSelection(class_3222 player, class_2338 station) {
        if (mayConfigure(player, station, true)) return menu(player, station);
        player.method_64398(class_2561.method_43470(text(player,
            "Настройки можно изменить у станции ", "Change settings at station ") + coordinates(station)));
        return 1;
    }

    /**
     * Stores the paused flag for the station and then redraws the menu, which shows the toggled
     * button.
     */
    private static int pause(class_3222 player, class_2338 station, boolean paused) {
        if (!mayConfigure(player, station, true)) return denied(player);
        CourierRoutes.get(player.method_51469()).setPaused(station, paused);
        return menu(player, station);
    }

    /**
     * Removes the route by its id and redraws the menu after the station check.
     */
    private static int remove(class_3222 player, class_2338 station, UUID route) {
        if (!mayConfigure(player, station, true)) return denied(player);
        CourierRoutes.get(player.method_51469()).remove(station, route);
        return menu(player, station);
    }

    private static class_2338 stationArgument(CommandContext<class_2168> context) {
        return class_2262.method_48299(context, "station");
    }

    /**
     * Shows the filter for one route: the allowed item types, each with a remove button, an
     * add-from-hand button, and an allow-all button when some limit exists. It returns through
     * routeMissing when the id is not found at this station.
     */
    private static int filterMenu(class_3222 player, class_2338 station, UUID id) {
        if (!mayConfigure(player, station, true)) return denied(player);
        CourierRoutes.Route route = CourierRoutes.get(player.method_51469()).route(station, id);
        if (route == null) return routeMissing(player);
        String command = "/courier filter " + commandPosition(station) + " " + id;
        player.method_64398(class_2561.method_43470(text(player, "Фильтр маршрута ", "Route filter ")
            + coordinates(route.source()) + " → " + coordinates(route.destination()))
            .method_27692(class_124.field_1065));
        player.method_64398(class_2561.method_43470(text(player, "Курьер забирает: ", "Courier takes: "))
            .method_10852(filterSummary(player, route)));
        player.method_64398(button(player, "Добавить предмет из руки", "Add held item", command + " add",
            "Добавить вид предмета. Учитывается сам предмет, независимо от имени и прочности.",
            "Allow this item type, regardless of custom name or durability."));
        // Only the item type list is listed here; a single-stack filter from before the list
        // appears only in the summary line.
        for (String type : route.itemTypes().orElse(List.of())) {
            player.method_64398(class_2561.method_43473().method_10852(itemTypeName(type)).method_27693(" ")
                .method_10852(button(player, "Убрать", "Remove", command + " remove " + type,
                    "Запретить забирать этот вид предмета.", "Stop taking this item type.")));
        }
        // An item type list that is present, even an empty one meaning nothing, or a non-empty
        // stack filter counts as a limit, so allow-all is offered only when it would change
        // something.
        if (route.itemTypes().isPresent() || !route.filter().method_7960()) player.method_64398(button(player,
            "Разрешить всё", "Allow all items", command + " all",
            "Снять ограничения. Курьер сможет забирать любые предметы из источника.",
            "Clear the filter and let the courier take any item from the source."));
        player.method_64398(button(player, "Назад к маршрутам", "Back to routes",
            "/courier menu " + commandPosition(station), "Вернуться к станции.", "Return to the station menu."));
        return 1;
    }

    /**
     * Adds the held item's type to the route's list. When the type is already there, the unchanged
     * list is still saved, which turns a single-stack filter into a list.
     */
    private static int addHeldFilter(class_3222 player, class_2338 station, UUID id) {
        if (!mayConfigure(player, station, true)) return denied(player);
        CourierRoutes.Route route = CourierRoutes.get(player.method_51469()).route(station, id);
        if (route == null) return routeMissing(player);
        class_1799 held = player.method_6047();
        if (held.method_7960()) {
            tell(player, "Возьмите нужный предмет в основную руку и нажмите кнопку снова.",
                "Hold the item in your main hand and click the button again.");
            return 0;
        }
        List<String> types = new ArrayList<>(route.itemTypes().orElse(List.of()));
        class_1799 oldFilter = route.filter();
        // A legacy single-stack filter becomes the first entry of the type list.
        if (route.itemTypes().isEmpty() && !oldFilter.method_7960()) types.add(CourierRoutes.itemType(oldFilter));
        String type = CourierRoutes.itemType(held);
        if (!types.contains(type)) {
            // With 16 types already present a new type is refused, while re-adding an existing one
            // still passes, since the size check runs only for new types.
            if (types.size() >= 16) {
                tell(player, "В фильтре может быть не больше 16 видов предметов.",
                    "A filter accepts up to 16 item types.");
                return 0;
            }
            types.add(type);
        }
        return setFilter(player, station, id, Optional.of(types));
    }

    /**
     * Removes one type by its exact string. Removing the last one leaves an empty list, which
     * filterSummary shows as "nothing", unlike Optional.empty, which means all items.
     */
    private static int removeItemFilter(class_3222 player, class_2338 station, UUID id, String type) {
        if (!mayConfigure(player, station, true)) return denied(player);
        CourierRoutes.Route route = CourierRoutes.get(player.method_51469()).route(station, id);
        if (route == null) return routeMissing(player);
        List<String> types = new ArrayList<>(route.itemTypes().orElse(List.of()));
        if (!types.remove(type)) {
            tell(player, "Этого предмета уже нет в фильтре.", "That item is no longer in the filter.");
            return 0;
        }
        return setFilter(player, station, id, Optional.of(types));
    }

    /**
     * Saves the type list and redraws the filter menu. Optional.empty clears every limit. A false
     * result from setItemTypes means the route is gone, and an IllegalArgumentException is
     * reported as a duplicate route.
     */
    private static int setFilter(class_3222 player, class_2338 station, UUID id, Optional<List<String>> types) {
        if (!mayConfigure(player, station, true)) return denied(player);
        try {
            if (!CourierRoutes.get(player.method_51469()).setItemTypes(station, id, types))
                return routeMissing(player);
        } catch (IllegalArgumentException exception) {
            tell(player, "Маршрут с таким фильтром уже есть.", "A route with this filter already exists.");
            return 0;
        }
        return filterMenu(player, station, id);
    }

    /**
     * An item type list shows at most three names, then "+N" for the rest; for example, five types
     * show three names and " +2". Without a list, the stack filter is shown, or "all items" when
     * it is empty.
     */
    private static class_5250 filterSummary(class_3222 player, CourierRoutes.Route route) {
        if (route.itemTypes().isPresent()) {
            List<String> types = route.itemTypes().get();
            if (types.isEmpty()) return class_2561.method_43470(text(player, "ничего", "nothing"));
            class_5250 line = class_2561.method_43473();
            for (int i = 0; i < Math.min(types.size(), 3); i++) {
                if (i > 0) line.method_27693(", ");
                line.method_10852(itemTypeName(types.get(i)));
            }
            if (types.size() > 3) line.method_27693(" +" + (types.size() - 3));
            return line;
        }
        class_1799 filter = route.filter();
        return filter.method_7960() ? class_2561.method_43470(text(player, "всё", "all items"))
            : class_2561.method_43473().method_10852(filter.method_7964());
    }

    /**
     * method_12829 returns null for a string it cannot parse; both that and a registry lookup that
     * yields field_8162 fall back to the raw type string, so no stored entry disappears from the
     * menu.
     */
    private static class_2561 itemTypeName(String type) {
        class_2960 id = class_2960.method_12829(type);
        class_1792 item = id == null ? class_1802.field_8162
            : class_7923.field_41178.method_63535(id);
        return item == class_1802.field_8162 ? class_2561.method_43470(type)
            : item.method_7854().method_7964();
    }

    private static int routeMissing(class_3222 player) {
        tell(player, "Маршрут больше не существует. Обновите список на станции.",
            "That route no longer exists. Refresh the station menu.");
        return 0;
    }

    /**
     * Hands the courier's carried items to the player. The target must be a living class_1646
     * within 64 of a living non-spectator player, and either a courier or one for which
     * CourierWork.hasPending is true. It returns the total count of items, or 0.
     */
    static int recover(class_3222 player, UUID id) {
        class_1297 entity = player.method_51469().method_66347(id);
        if (!player.method_5805() || player.method_7325() || !(entity instanceof class_1646 courier)
            || !courier.method_5805() || player.method_5858(courier) > 64
            || !CourierProfession.isCourier(courier) && !CourierWork.hasPending(courier)) return denied(player);
        List<class_1799> cargo = CourierWork.takeCargo(courier);
        int count = 0;
        for (class_1799 stack : cargo) {
            // The count is added before insertion, because method_7270 may shrink the stack as it
            // moves items; whatever is left is then dropped by method_7328.
            count += stack.method_7947();
            if (!player.method_7270(stack) && !stack.method_7960()) player.method_7328(stack, false);
        }
        tell(player, count == 0 ? "Курьер сейчас не несёт груз." : "Груз получен: " + count + " предметов.",
            count == 0 ? "This courier is not carrying any cargo." : "Recovered " + count + " items.");
        return count;
    }

    /**
     * Gives a status for the menu. Pause is checked first, then whether each container can be
     * reached. It scans the source slots for stacks that match the route, and for each one looks
     * for a destination slot that accepts it and is either empty or holds the same item and
     * components with room below min(stack max, container max). The first fit gives "waiting";
     * matches without a fit give "full"; no matches at all give "no matching items".
     */
    private static String routeStatus(class_3222 player, class_2338 station, CourierRoutes.Route route) {
        if (CourierRoutes.get(player.method_51469()).paused(station)) return text(player, "пауза", "paused");
        class_1263 source = container(player.method_51469(), route.source());
        class_1263 destination = container(player.method_51469(), route.destination());
        if (source == null) return text(player, "источник недоступен или не загружен", "source unavailable or unloaded");
        if (destination == null) return text(player, "получатель недоступен или не загружен", "destination unavailable or unloaded");
        boolean found = false;
        for (int slot = 0; slot < source.method_5439(); slot++) {
            class_1799 stack = source.method_5438(slot);
            if (!route.matches(stack)) continue;
            found = true;
            for (int target = 0; target < destination.method_5439(); target++) {
                class_1799 current = destination.method_5438(target);
                // For example, a slot holding 64 of the same item, where both limits are 64, has
                // no room and is skipped.
                if (destination.method_5437(target, stack) && (current.method_7960()
                    || class_1799.method_31577(current, stack)
                    && current.method_7947() < Math.min(current.method_7914(), destination.method_5444()))) {
                    return text(player, "ожидает курьера", "waiting for courier");
                }
            }
        }
        return found ? text(player, "получатель заполнен", "destination full")
            : text(player, "в источнике нет подходящих предметов", "no matching items at source");
    }

    /**
     * Returns null unless CourierRoutes.isStore accepts the position. Chest blocks are read
     * through the class_2281 helper; other stores use their block entity when it is a class_1263.
     */
    private static class_1263 container(class_3218 level, class_2338 pos) {
        if (!CourierRoutes.isStore(level, pos)) return null;
        class_2680 state = level.method_8320(pos);
        return state.method_26204() instanceof class_2281 chest
            ? class_2281.method_17458(chest, state, level, pos, false)
            : level.method_8321(pos) instanceof class_1263 store ? store : null;
    }

    /**
     * Builds a bracketed, coloured label whose click runs the given command as the player and
     * whose hover shows the explanation, both in the player's language.
     */
    private static class_5250 button(class_3222 player, String ru, String en, String command, String hoverRu, String hoverEn) {
        return class_2561.method_43470("[" + text(player, ru, en) + "]").method_27694(style -> style
            .method_10977(class_124.field_1075)
            .method_10958(new class_2558.class_10609(command))
            .method_10949(new class_2568.class_10613(class_2561.method_43470(text(player, hoverRu, hoverEn)))));
    }

    /**
     * Returns 0, so the command result marks the failure.
     */
    private static int denied(class_3222 player) {
        tell(player, "Подойдите ближе к станции или курьеру. Настройки доступны обычным игрокам рядом с ними.",
            "Move closer to the station or courier. Nearby players can use these controls.");
        return 0;
    }

    /**
     * True when the client language code starts with "ru" in any case, for example "ru_ru"; every
     * other code gets English.
     */
    private static boolean russian(class_3222 player) {
        return player.method_53823().comp_1951().toLowerCase(Locale.ROOT).startsWith("ru");
    }

    private static String text(class_3222 player, String ru, String en) {
        return russian(player) ? ru : en;
    }

    private static void tell(class_3222 player, String ru, String en) {
        player.method_64398(class_2561.method_43470(text(player, ru, en)));
    }

    private static String coordinates(class_2338 pos) {
        return pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260();
    }

    /**
     * Uses spaces so the text is valid as a block position argument inside the command strings
     * built above.
     */
    private static String commandPosition(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }
}
