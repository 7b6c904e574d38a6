/*
 * Lets a player set up a smith forge through a /villagerforge command tree, a chat menu of
 * clickable buttons and a guided right-click selection. The menu, enable and remove_source
 * commands act at once. The store, courier and source commands go through begin, which records a
 * pending Selection under the player's UUID. The next qualifying right-click is caught by blockUse
 * and passed to select, which writes the choice into RepairOrders and reopens the menu. Pending
 * selections live in one static map that cancel, logout, server stop, expiry and a successful save
 * all clear.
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
import ru.pelrivio.smartvillagers.SmithProfession;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

/** Player commands and guided selection for forge configuration. */
public final class ForgeControls {
    /**
     * What a guided selection picks; select maps each value to one RepairOrders call: setStore,
     * setCourier or linkSource.
     */
    enum Choice { STORE, COURIER, SOURCE }

    /**
     * The dimension and start tick are kept so select can reject a click made in another dimension
     * or after the 1200-tick window.
     */
    private record Selection(class_5321<class_1937> dimension, class_2338 forge, Choice choice, long started) {}

    /**
     * Holds one pending selection per player, because put replaces any earlier one. It is static,
     * so the command handlers and the subscribed instance share it.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    /**
     * Makes repeated register calls add only one listener instance.
     */
    private static boolean registered;

    /**
     * Removing a player with no pending selection changes nothing.
     */
    static void cancelSelection(UUID player) { SELECTIONS.remove(player); }

    public static void register() {
        if (!registered) {
            registered = true;
            Events.EVENT_BUS.register(new ForgeControls());
        }
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Only sources whose entity is a class_3222 pass requires, so every handler can fetch that
     * player. Every subcommand except cancel takes a forge position. remove_source also takes the
     * store to unlink, and enable takes a boolean. The menu buttons build these same command
     * strings with position().
     */
    static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("villagerforge").requires(source -> source.method_9228() instanceof class_3222)
            .then(class_2170.method_9247("menu").then(class_2170.method_9244("forge", class_2262.method_9698()).executes(context ->
                menu(context.getSource().method_9207(), class_2262.method_48299(context, "forge")))))
            .then(class_2170.method_9247("store").then(class_2170.method_9244("forge", class_2262.method_9698()).executes(context ->
                begin(context.getSource().method_9207(), class_2262.method_48299(context, "forge"), Choice.STORE))))
            .then(class_2170.method_9247("courier").then(class_2170.method_9244("forge", class_2262.method_9698()).executes(context ->
                begin(context.getSource().method_9207(), class_2262.method_48299(context, "forge"), Choice.COURIER))))
            .then(class_2170.method_9247("source").then(class_2170.method_9244("forge", class_2262.method_9698()).executes(context ->
                begin(context.getSource().method_9207(), class_2262.method_48299(context, "forge"), Choice.SOURCE))))
            .then(class_2170.method_9247("remove_source").then(class_2170.method_9244("forge", class_2262.method_9698()).then(class_2170.method_9244("store", class_2262.method_9698()).executes(context ->
                remove(context.getSource().method_9207(), class_2262.method_48299(context, "forge"), class_2262.method_48299(context, "store"))))))
            .then(class_2170.method_9247("enable").then(class_2170.method_9244("forge", class_2262.method_9698()).then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes(context ->
                enable(context.getSource().method_9207(), class_2262.method_48299(context, "forge"), BoolArgumentType.getBool(context, "enabled"))))))
            .then(class_2170.method_9247("cancel").executes(context -> {
                // Clears only this class's selection; selections held by CourierControls or
                // SupplyControls stay.
                class_3222 player = context.getSource().method_9207();
                cancelSelection(player.method_5667());
                tell(player, "Выбор для кузницы отменён.", "Forge selection cancelled.");
                return 1;
            })));
    }

    /**
     * Checks the player state and two world checks on the position, and requires that the block
     * there is SmithProfession.STATION. With near set, the player's distance measure to the block
     * centre must also be at most 100. select passes near=false when it rechecks the forge,
     * because the clicked store may lie farther from the player.
     */
    private static boolean mayConfigure(class_3222 player, class_2338 forge, boolean near) {
        return player.method_5805() && !player.method_7325() && player.method_51469().method_22340(forge)
            && player.method_51469().method_8621().method_11952(forge)
            && player.method_51469().method_8320(forge).method_27852(SmithProfession.STATION.get())
            && (!near || player.method_5649(forge.method_10263() + .5, forge.method_10264() + .5, forge.method_10260() + .5) <= 100);
    }

    static int menu(class_3222 player, class_2338 forge) {
        if (!mayConfigure(player, forge, true)) return denied(player);
        // Opening the menu drops any pending pick in all three control classes, so a later
        // right-click is not swallowed by an old selection.
        cancelSelection(player.method_5667());
        CourierControls.cancelSelection(player.method_5667());
        SupplyControls.cancelSelection(player.method_5667());
        RepairOrders data = RepairOrders.get(player.method_51469());
        // Space-separated form, because it is spliced into command strings as position arguments;
        // coordinates() gives the comma form for display only.
        String location = position(forge);
        player.method_64398(class_2561.method_43470(text(player, "Кузница ", "Forge ") + coordinates(forge))
            .method_27695(class_124.field_1065, class_124.field_1067));
        player.method_64398(class_2561.method_43473()
            .method_10852(button(player, "Склад кузницы", "Workshop store", "/villagerforge store " + location,
                "Выберите сундук или бочку в шести блоках от кузницы.",
                "Choose a chest or barrel within six blocks of the forge.")).method_27693(" ")
            .method_10852(button(player, "Станция курьера", "Courier station", "/villagerforge courier " + location,
                "Выберите станцию, в радиусе которой находятся кузница и склады работников.",
                "Choose the courier station whose range covers the forge and worker stores.")).method_27693(" ")
            .method_10852(button(player, "Добавить склад работника", "Add worker store", "/villagerforge source " + location,
                "Выберите склад, куда житель возвращает свой инструмент.",
                "Choose the store where a villager returns its tool.")));
        // The enable button sends the negation of the current state, so clicking toggles it. If
        // deliveries are on, the label reads Disable and the command is "enable x y z false".
        player.method_64398(class_2561.method_43473()
            .method_10852(button(player, data.enabled(forge) ? "Выключить" : "Включить",
                data.enabled(forge) ? "Disable" : "Enable", "/villagerforge enable " + location + " " + !data.enabled(forge),
                "Разрешить забор изношенных инструментов и обратную доставку.",
                "Allow worn-tool collection and return deliveries.")).method_27693(" ")
            .method_10852(button(player, "Обновить", "Refresh", "/villagerforge menu " + location,
                "Обновить настройки и число заказов.", "Refresh settings and the number of repair orders.")));
        tell(player,
            "Склад кузницы хранит материалы и инструменты в ремонте. Один материал восстанавливает до 25% прочности.",
            "The workshop store holds repair materials and tools under repair. One material restores up to 25% durability.");
        // A store or station equal to the forge position counts as not selected, the same as null.
        class_2338 store = data.store(forge), station = data.station(forge);
        player.method_64398(class_2561.method_43470(text(player, "Склад кузницы — ", "Workshop store — ")
            + (store == null || store.equals(forge) ? text(player, "не выбран", "not selected") : coordinates(store))));
        player.method_64398(class_2561.method_43470(text(player, "Станция курьера — ", "Courier station — ")
            + (station == null || station.equals(forge) ? text(player, "не выбрана", "not selected") : coordinates(station))));
        player.method_64398(class_2561.method_43470(text(player, "Доставка — ", "Deliveries — ")
            + text(player, data.enabled(forge) ? "включена" : "выключена", data.enabled(forge) ? "enabled" : "disabled")
            + text(player, ". Заказов — ", ". Orders — ") + data.pending(forge)));
        // Warns only when the station is loaded, is still a courier station block and
        // CourierRoutes reports it paused; a missing station gets no warning.
        if (station != null && player.method_51469().method_22340(station)
            && player.method_51469().method_8320(station).method_27852(CourierProfession.STATION.get())
            && CourierRoutes.get(player.method_51469()).paused(station)) {
            tell(player,
                "Станция курьера на паузе. Продолжите её работу, чтобы возить инструменты.",
                "The courier station is paused. Resume it to deliver tools.");
        }
        player.method_64398(class_2561.method_43470(text(player, "Склады работников", "Worker stores"))
            .method_27692(class_124.field_1054));
        if (data.sources(forge).isEmpty()) tell(player,
            "Добавьте хотя бы один склад работника.", "Add at least one worker store.");
        // Each linked source gets a Remove button that runs remove_source with the forge and
        // source positions.
        for (class_2338 source : data.sources(forge))
            player.method_64398(class_2561.method_43470("• " + coordinates(source) + " ")
                .method_10852(button(player, "Убрать", "Remove", "/villagerforge remove_source " + location + " " + position(source),
                    "Отключить этот склад от новых заказов ремонта.", "Unlink this store from new repair orders.")));
        List<RepairOrders.QueueEntry> queue = data.queue(forge);
        player.method_64398(class_2561.method_43470(text(player, "Очередь ремонта", "Repair queue"))
            .method_27692(class_124.field_1054));
        if (queue.isEmpty()) tell(player, "Очередь ремонта пуста.", "The repair queue is empty.");
        // Prints at most eight entries. With 11 queued orders, the first 8 are listed and the
        // notice below reports the cut.
        for (RepairOrders.QueueEntry entry : queue.stream().limit(8).toList()) {
            // Any stage not listed, "workshop" included, falls to the default label.
            String stage = switch (entry.stage()) {
                case "pickup" -> text(player, "ждёт курьера", "awaiting pickup");
                case "inbound" -> text(player, "едет в кузницу", "on the way to the forge");
                case "return_pickup" -> text(player, "ждёт обратной доставки", "awaiting return delivery");
                case "returning" -> text(player, "возвращается домой", "returning home");
                default -> text(player, "в кузнице", "at the workshop");
            };
            class_5250 line = class_2561.method_43470("• ").method_10852(entry.tool().method_7964())
                .method_27693(" — " + stage)
                .method_27693(text(player, ", прочность ", ", durability ") + entry.durability() + "%")
                .method_27693(text(player, ", вернуть в ", ", return to ") + coordinates(entry.home()));
            // The material is named only for orders at the workshop stage that have one.
            if (entry.stage().equals("workshop") && entry.material() != null) line.method_27693(
                text(player, ", материал ", ", material ")).method_10852(new class_1799(entry.material()).method_7964());
            player.method_64398(line);
        }
        if (queue.size() > 8) tell(player,
            "Показаны первые восемь заказов.", "Showing the first eight repair orders.");
        // Returns 1 as the Brigadier success count; the failure paths return 0 via denied or
        // configurationError.
        return 1;
    }

    /**
     * Validates with the near check and clears the other control classes' selections. It then
     * stores a Selection stamped with the current dimension and the tick from method_75260, which
     * select reads on the same clock. A second begin replaces the first pick, and the Cancel
     * button runs /villagerforge cancel.
     */
    static int begin(class_3222 player, class_2338 forge, Choice choice) {
        if (!mayConfigure(player, forge, true)) return denied(player);
        CourierControls.cancelSelection(player.method_5667());
        SupplyControls.cancelSelection(player.method_5667());
        SELECTIONS.put(player.method_5667(), new Selection(player.method_51469().method_27983(),
            forge.method_10062(), choice, player.method_51469().method_75260()));
        switch (choice) {
            case STORE -> tell(player, "ПКМ по сундуку или бочке в шести блоках от кузницы. На выбор 60 секунд.",
                "Right-click a chest or barrel within six blocks of the forge. You have 60 seconds.");
            case COURIER -> tell(player, "ПКМ по станции курьера рядом с кузницей. На выбор 60 секунд.",
                "Right-click the courier station serving this forge. You have 60 seconds.");
            case SOURCE -> tell(player, "ПКМ по складу инструментов работника в радиусе выбранной станции курьера. На выбор 60 секунд.",
                "Right-click a worker's tool store within the selected courier station's range. You have 60 seconds.");
        }
        player.method_64398(button(player, "Отмена", "Cancel", "/villagerforge cancel", "Отменить выбор.", "Cancel selection."));
        return 1;
    }

    /**
     * Registered with the highest priority, so it runs ahead of lower-priority subscribers to the
     * same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void blockUse(PlayerInteractEvent.RightClickBlock event) {
        // Spectator-like or dead players and clicks with the other hand are ignored entirely.
        if (!(event.getEntity() instanceof class_3222 player) || player.method_7325() || !player.method_5805()
            || event.getHand() != class_1268.field_5808) return;
        class_2338 target = event.getPos();
        // A pending selection beats the menu shortcut. Every block clicked goes to select, valid
        // or not, and the normal use of that block is cancelled.
        if (SELECTIONS.containsKey(player.method_5667())) {
            event.setCanceled(true);
            event.setCancellationResult(class_1269.field_5812);
            select(player, target);
        } else if (player.method_5715() && player.method_51469().method_22340(target)
                && player.method_51469().method_8320(target).method_27852(SmithProfession.STATION.get())) {
            // Shortcut: when method_5715 holds and the clicked loaded block is a forge, its menu
            // opens in place of the block's normal use.
            event.setCanceled(true);
            event.setCancellationResult(class_1269.field_5812);
            menu(player, target);
        }
    }

    static int select(class_3222 player, class_2338 target) {
        Selection selection = SELECTIONS.get(player.method_5667());
        if (selection == null) return 0;
        // A negative age is rejected as well, so a tick counter that moved backwards cannot extend
        // the window.
        long age = player.method_51469().method_75260() - selection.started();
        // A selection lasts 1200 ticks (60 seconds) in the dimension it was started in
        if (!selection.dimension().equals(player.method_51469().method_27983()) || age < 0 || age >= 1200
            || !mayConfigure(player, selection.forge(), false)) {
            // The stale selection is removed, so the next click behaves normally again.
            cancelSelection(player.method_5667());
            tell(player, "Выбор истёк или кузница недоступна.", "Selection expired or the forge is unavailable.");
            return 0;
        }
        // The target must pass the same two world checks as the forge and be within a distance
        // measure of 64 of the player.
        if (!player.method_5805() || player.method_7325() || !player.method_51469().method_22340(target)
                || !player.method_51469().method_8621().method_11952(target)
                || player.method_5649(target.method_10263() + .5, target.method_10264() + .5, target.method_10260() + .5) > 64) {
            // The selection is kept here, so the player can click another block before the window
            // closes.
            return denied(player);
        }
        // RepairOrders reports a rejected choice with an IllegalArgumentException whose message is
        // a short key. On failure the selection stays pending so the player can retry.
        try {
            RepairOrders data = RepairOrders.get(player.method_51469());
            switch (selection.choice()) {
                case STORE -> data.setStore(selection.forge(), target);
                case COURIER -> data.setCourier(selection.forge(), target);
                case SOURCE -> data.linkSource(selection.forge(), target);
            }
            // Cleared only after the setter succeeds.
            cancelSelection(player.method_5667());
            tell(player, "Настройка кузницы сохранена.", "Forge setting saved.");
            // The menu reopens only if the player is still within the near range of the forge;
            // otherwise the result is just 1.
            return mayConfigure(player, selection.forge(), true) ? menu(player, selection.forge()) : 1;
        } catch (IllegalArgumentException failure) { return configurationError(player, failure); }
    }

    /**
     * Writes the flag, then redraws the menu so the toggle button and status line show the new
     * state.
     */
    static int enable(class_3222 player, class_2338 forge, boolean enabled) {
        if (!mayConfigure(player, forge, true)) return denied(player);
        try {
            RepairOrders.get(player.method_51469()).setEnabled(forge, enabled);
            return menu(player, forge);
        } catch (IllegalArgumentException failure) { return configurationError(player, failure); }
    }

    /**
     * Unlinks the source, then redraws the menu so the list of worker stores updates.
     */
    static int remove(class_3222 player, class_2338 forge, class_2338 source) {
        if (!mayConfigure(player, forge, true)) return denied(player);
        try {
            RepairOrders.get(player.method_51469()).unlinkSource(forge, source);
            return menu(player, forge);
        } catch (IllegalArgumentException failure) { return configurationError(player, failure); }
    }

    /**
     * Turns the exception key into advice for the player. String.valueOf maps a null message to
     * "null", which reaches the default branch instead of throwing inside the switch.
     */
    private static int configurationError(class_3222 player, IllegalArgumentException failure) {
        switch (String.valueOf(failure.getMessage())) {
            case "store" -> tell(player, "Выберите загруженный сундук или бочку в шести блоках от кузницы.",
                "Choose a loaded chest or barrel within six blocks of the forge.");
            case "station", "radius" -> tell(player, "Выберите станцию курьера, в радиусе которой находятся кузница и её склад.",
                "Choose a courier station whose range covers the forge and its store.");
            case "source", "sources" -> tell(player, "Подключите склад работника в радиусе станции курьера. Для кузницы нужен отдельный сундук или бочка.",
                "Link a worker store within courier range. The forge needs a separate chest or barrel.");
            case "limit" -> tell(player, "Достигнут лимит кузниц или подключённых складов.",
                "The limit for forges or linked stores has been reached.");
            default -> tell(player, "Проверьте кузницу, станцию курьера и доступность выбранного склада.",
                "Check the forge, courier station and selected store.");
        }
        return 0;
    }

    /**
     * Drops the player's pending pick so the static map keeps no entries for players who left.
     */
    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        cancelSelection(event.getEntity().method_5667());
    }

    /**
     * The static map outlives a single server run within the same process, so it is emptied on
     * stop.
     */
    @SubscribeEvent public void stopped(ServerStoppedEvent event) { SELECTIONS.clear(); }

    /**
     * Builds a bracketed, colored label that runs command when clicked and shows the hover text in
     * the same language as the label.
     */
    private static class_5250 button(class_3222 player, String ru, String en, String command,
            String hoverRu, String hoverEn) {
        return class_2561.method_43470("[" + text(player, ru, en) + "]").method_27694(style -> style.method_10977(class_124.field_1075)
            .method_10958(new class_2558.class_10609(command))
            .method_10949(new class_2568.class_10613(class_2561.method_43470(text(player, hoverRu, hoverEn)))));
    }

    /**
     * Gives one shared message for every failed player, range or block check, and returns 0.
     */
    private static int denied(class_3222 player) {
        tell(player, "Подойдите к кузнице или выбранному блоку. Настройки доступны живым игрокам рядом.",
            "Move closer to the forge or selected block. Nearby living players can configure it.");
        return 0;
    }

    /**
     * Chooses Russian when the player's settings string from method_53823 starts with "ru" in any
     * case, and English otherwise.
     */
    private static String text(class_3222 player, String ru, String en) {
        return player.method_53823().comp_1951().toLowerCase(Locale.ROOT).startsWith("ru") ? ru : en;
    }

    private static void tell(class_3222 player, String ru, String en) {
        player.method_64398(class_2561.method_43470(text(player, ru, en)));
    }

    /**
     * For example, position (10, 64, -3) gives "10 64 -3", and coordinates() gives "10, 64, -3".
     */
    private static String position(class_2338 pos) { return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260(); }

    private static String coordinates(class_2338 pos) {
        return pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260();
    }
}
