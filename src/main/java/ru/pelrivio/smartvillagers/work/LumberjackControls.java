/*
 * Gives players chat menus and commands to run a lumberjack villager's work: assigning a felling
 * area to a workstation, starting or pausing it, choosing a wood type, and taking back what a
 * villager carries. Clicking a workstation or running /lumberjack menu prints clickable buttons,
 * and each button runs one of the /lumberjack subcommands with the station's coordinates, so both
 * paths meet in the same static handlers. Selecting an area is a per-player state machine in
 * SELECTIONS: begin stores a pending entry, the next block clicks fill the first corner and then
 * the second, and the entry is dropped on success, cancel, expiry, logout or server stop. All text
 * is sent in Russian or English depending on the player's client language.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5242;
import net.minecraft.class_5250;
import net.minecraft.class_5321;

import ru.pelrivio.smartvillagers.LumberjackProfession;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerEvent;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class LumberjackControls {
    // Pending area selection of a player; first is null until the first corner is clicked.
    private record Selection(class_5321<class_1937> dimension, class_2338 station, long expires, class_2338 first) {}

    /**
     * Pending area selections keyed by player UUID; an entry exists only between begin and a
     * finished, cancelled or invalidated selection, and blockUse relies on its presence to turn
     * block clicks into corner picks.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    /**
     * Guards register so that repeat calls add only one listener instance, which keeps each event
     * from being handled twice.
     */
    private static boolean registered;

    public static void register() { if (!registered) { registered = true; Events.EVENT_BUS.register(new LumberjackControls()); } }

    @SubscribeEvent public void commands(RegisterCommandsEvent event) { registerCommands(event.getDispatcher()); }

    /**
     * Every subcommand takes its target as an argument, which lets the chat buttons built in menu,
     * begin and entityUse run the same paths as typed commands. The root's requires check admits
     * only sources whose entity is a class_3222, because each handler casts the source to that
     * player.
     */
    static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        var root = class_2170.method_9247("lumberjack").requires(source -> source.method_9228() instanceof class_3222);
        root.then(class_2170.method_9247("menu").then(class_2170.method_9244("station", class_2262.method_9698())
                .executes(ctx -> menu(((class_2168) ctx.getSource()).method_9207(), class_2262.method_48299(ctx, "station")))));
        root.then(class_2170.method_9247("area").then(class_2170.method_9244("station", class_2262.method_9698())
                .executes(ctx -> begin(((class_2168) ctx.getSource()).method_9207(), class_2262.method_48299(ctx, "station")))));
        root.then(class_2170.method_9247("start").then(class_2170.method_9244("station", class_2262.method_9698())
                .executes(ctx -> pause(((class_2168) ctx.getSource()).method_9207(), class_2262.method_48299(ctx, "station"), false))));
        root.then(class_2170.method_9247("pause").then(class_2170.method_9244("station", class_2262.method_9698())
                .executes(ctx -> pause(((class_2168) ctx.getSource()).method_9207(), class_2262.method_48299(ctx, "station"), true))));
        // The wood argument is one word, and the suggestions offer "all" plus every id in
        // LumberjackWork.SPECIES; the text is not checked here but passed to Areas.species, whose
        // IllegalArgumentException the species handler reports.
        root.then(class_2170.method_9247("species").then(class_2170.method_9244("station", class_2262.method_9698()).then(class_2170.method_9244("wood", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    builder.suggest("all");
                    for (var species : LumberjackWork.SPECIES) builder.suggest(species.id());
                    return builder.buildFuture();
                })
                .executes(ctx -> species(((class_2168) ctx.getSource()).method_9207(), class_2262.method_48299(ctx, "station"), StringArgumentType.getString(ctx, "wood"))))));
        root.then(class_2170.method_9247("cargo").then(class_2170.method_9244("villager", class_5242.method_27643())
                .executes(ctx -> recover(((class_2168) ctx.getSource()).method_9207(), class_5242.method_27645(ctx, "villager")))));
        // Cancel needs no station, so it only forgets the pending selection and always answers,
        // even if there was none.
        root.then(class_2170.method_9247("cancel").executes(ctx -> {
            SELECTIONS.remove(((class_2168) ctx.getSource()).method_9207().method_5667());
            tell(((class_2168) ctx.getSource()).method_9207(), "Выбор участка отменён.", "Area selection cancelled.");
            return 1;
        }));
        dispatcher.register(root);
    }

    /**
     * Runs at highest priority and cancels the event with a result set, so nothing else reacts to
     * the click. Clicking a workstation opens its menu, but a click for which method_5715 holds
     * goes through unchanged. Any other block becomes a corner pick while a selection is pending,
     * so clicking the workstation itself during a selection reopens the menu rather than choosing
     * a corner.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public void blockUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof class_3222 player) || player.method_7325() || event.getHand() != class_1268.field_5808) return;
        var pos = event.getPos();
        if (player.method_51469().method_8320(pos).method_27852(LumberjackProfession.STATION.get())) {
            // Returning before cancelling leaves this click to the rest of the game.
            if (player.method_5715()) return;
            event.setCanceled(true); event.setCancellationResult(class_1269.field_5812); menu(player, pos);
        } else if (SELECTIONS.containsKey(player.method_5667())) {
            event.setCanceled(true); event.setCancellationResult(class_1269.field_5812); select(player, pos);
        }
    }

    /**
     * Only a method_5715 click on a villager that LumberjackWork.handles, within the 64.0 limit,
     * is taken over; it prints the villager's status and a button whose command carries the
     * villager's UUID for recover.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public void entityUse(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof class_3222 player) || player.method_7325() || !player.method_5715()
                || event.getHand() != class_1268.field_5808 || !(event.getTarget() instanceof class_1646 villager)
                || !LumberjackWork.handles(villager) || player.method_5858(villager) > 64.0) return;
        event.setCanceled(true); event.setCancellationResult(class_1269.field_5812);
        player.method_64398(class_2561.method_43470(LumberjackWork.status(villager, russian(player))).method_27692(class_124.field_1065));
        player.method_64398(button(player, "Забрать предметы", "Recover items", "/lumberjack cargo " + villager.method_5667(),
                "Забрать переносимые инструменты, саженцы и древесину.", "Recover carried tools, saplings and timber."));
    }

    /**
     * Dropping entries here and on server stop keeps stale selections from outliving the player's
     * session or the server.
     */
    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) { SELECTIONS.remove(event.getEntity().method_5667()); }
    @SubscribeEvent public void stopped(ServerStoppedEvent event) { SELECTIONS.clear(); }

    /**
     * Shared precondition for the station commands: the player check, the station position being
     * loaded, and the block there still being the lumberjack workstation. When distance is set,
     * the player must also be within 100.0 of the block centre; select passes false because the
     * player may walk away to click corners.
     */
    private static boolean valid(class_3222 player, class_2338 station, boolean distance) {
        return player.method_5805() && !player.method_7325() && player.method_51469().method_22340(station)
                && player.method_51469().method_8320(station).method_27852(LumberjackProfession.STATION.get())
                && (!distance || player.method_5649(station.method_10263() + .5, station.method_10264() + .5, station.method_10260() + .5) <= 100.0);
    }

    /**
     * The Start/Pause button reflects the saved area: an active area offers Pause, while a paused
     * or missing area offers Start. With no area, Start then fails in pause with "Select a forest
     * area first."
     */
    static int menu(class_3222 player, class_2338 station) {
        if (!valid(player, station, true)) return denied(player);
        var area = LumberjackWork.Areas.get(player.method_51469()).area(station); var pos = position(station);
        player.method_64398(class_2561.method_43470(text(player, "Стол лесоруба ", "Lumberjack workstation ") + coordinates(station))
                .method_27695(class_124.field_1065, class_124.field_1067));
        player.method_64398(class_2561.method_43473()
                .method_10852(button(player, "Выбрать участок", "Select area", "/lumberjack area " + pos,
                        "ПКМ по двум углам: до 32×32, не дальше 48 блоков от стола.",
                        "Right-click two corners: up to 32 x 32, within 48 blocks of the workstation."))
                .method_27693(" ")
                .method_10852(button(player, area != null && !area.paused() ? "Пауза" : "Начать",
                        area != null && !area.paused() ? "Pause" : "Start",
                        "/lumberjack " + (area != null && !area.paused() ? "pause " : "start ") + pos,
                        "Рубка начинается только по команде. Пауза сохраняет задание.",
                        "Felling starts only on your order. Pausing preserves the task.")));
        // The wood-choice row is shown only once an area exists, since Areas.species rejects
        // stations without one.
        if (area == null) tell(player, "Участок ещё не назначен. Сначала выберите два угла.", "No area is assigned. Select two corners first.");
        else {
            // The Russian line translates the species through woodName, where any id without a
            // translation, "all" included, reads as "все"; the English line prints the raw id.
            tell(player, "Участок: " + area.width() + "×" + area.length() + "; порода: " + woodName(player, area.species())
                    + "; " + (area.paused() ? "пауза" : "работает"),
                    "Area: " + area.width() + " x " + area.length() + "; wood: " + area.species()
                    + "; " + (area.paused() ? "paused" : "active"));
            var species = class_2561.method_43473().method_10852(button(player, "Все породы", "All wood",
                    "/lumberjack species " + pos + " all", "Выбрать породу дерева.", "Choose the wood type."));
            for (var one : LumberjackWork.SPECIES) species.method_27693(" ").method_10852(
                    button(player, woodName(player, one.id()), one.id(), "/lumberjack species " + pos + " " + one.id(),
                            "Выбрать породу дерева.", "Choose the wood type."));
            player.method_64398(species);
        }
        tell(player, "Запасы: сундук или бочка в пределах 6 блоков от стола. Положите топор, подходящие саженцы и оставьте место для древесины.",
                "Supplies: a chest or barrel within 6 blocks of the workstation. Add an axe and matching saplings, and leave room for timber.");
        tell(player, "Рубятся только целые деревья с естественной листвой внутри участка. Корни: от −6 до +12 по высоте от стола. Защищённые брёвна и постройки пропускаются.",
                "Only complete natural trees inside the area are eligible. Roots must be between 6 blocks below and 12 above the workstation. Protected logs and buildings are skipped.");
        // Lists every living villager within 64 blocks of the station whose assigned station is
        // exactly this block, each with its status line, so several lumberjacks sharing a station
        // all appear.
        for (var villager : player.method_51469().method_8390(class_1646.class, new class_238(station).method_1014(64.0),
                candidate -> candidate.method_5805() && LumberjackWork.handles(candidate) && station.equals(LumberjackWork.station(candidate))))
            player.method_64398(class_2561.method_43470(LumberjackWork.status(villager, russian(player))));
        return 1;
    }

    /**
     * Starts or restarts a selection, replacing any earlier one. The expiry is the level time plus
     * 1_200, which at 20 ticks per second matches the 60 seconds the message promises; first is
     * null so the next valid click becomes the first corner.
     */
    static int begin(class_3222 player, class_2338 station) {
        if (!valid(player, station, true)) return denied(player);
        SELECTIONS.put(player.method_5667(), new Selection(player.method_51469().method_27983(), station.method_10062(),
                player.method_51469().method_75260() + 1_200L, null));
        tell(player, "Выберите первый угол участка: ПКМ по блоку земли. Затем выберите противоположный угол. На выбор 60 секунд.",
                "Select the first corner: right-click a ground block, then the opposite corner. You have 60 seconds.");
        player.method_64398(button(player, "Отмена", "Cancel", "/lumberjack cancel", "Отменить выбор участка.", "Cancel area selection."));
        return 1;
    }

    /**
     * Returns 1 when a corner is accepted or the area is saved, and 0 otherwise. An expired entry,
     * a change of dimension or a vanished station ends the selection. A badly placed corner or an
     * oversized area only reports the problem and keeps the entry, so the player can click again
     * before it expires.
     */
    static int select(class_3222 player, class_2338 clicked) {
        var selected = SELECTIONS.get(player.method_5667());
        if (selected == null) return 0;
        if (!selected.dimension().equals(player.method_51469().method_27983()) || selected.expires() <= player.method_51469().method_75260()
                || !valid(player, selected.station(), false)) {
            SELECTIONS.remove(player.method_5667());
            tell(player, "Выбор участка отменён: станция исчезла, истекло время или вы сменили измерение.",
                    "Selection cancelled: the station is gone, time expired or you changed dimension.");
            return 0;
        }
        // A corner must be loaded, within 64.0 of the player, and accepted by Areas.validCorner
        // relative to the station; the message describes those limits as 48 blocks horizontally
        // and 12 vertically.
        if (!player.method_51469().method_22340(clicked) || player.method_5649(clicked.method_10263() + .5, clicked.method_10264() + .5, clicked.method_10260() + .5) > 64.0
                || !LumberjackWork.Areas.validCorner(selected.station(), clicked)) {
            tell(player, "Выберите загруженный блок рядом с собой, не дальше 48 блоков от стола и не более 12 по высоте.",
                    "Select a loaded block near you, within 48 blocks of the workstation and at most 12 vertically.");
            return 0;
        }
        // The record is immutable, so the first corner is stored by replacing the map entry with a
        // copy that keeps the original station and expiry.
        if (selected.first() == null) {
            SELECTIONS.put(player.method_5667(), new Selection(selected.dimension(), selected.station(), selected.expires(), clicked.method_10062()));
            tell(player, "Первый угол выбран. Теперь выберите противоположный угол.", "First corner selected. Now select the opposite corner.");
            return 1;
        }
        // configure signals an area larger than 32 by 32 with IllegalArgumentException; the first
        // corner is kept, so only a new second corner is needed.
        try { LumberjackWork.Areas.get(player.method_51469()).configure(selected.station(), selected.first(), clicked); }
        catch (IllegalArgumentException exception) {
            tell(player, "Участок слишком большой: предел 32×32 блока. Выберите второй угол ближе.",
                    "The area is too large: maximum 32 x 32. Select a closer second corner.");
            return 0;
        }
        // Removed only after configure succeeds, so a failed second click leaves the selection
        // active.
        SELECTIONS.remove(player.method_5667());
        tell(player, "Участок сохранён на паузе. У стола выберите породу и нажмите «Начать».",
                "Area saved and paused. At the workstation, choose a wood type and press Start.");
        return 1;
    }

    /**
     * Requires an existing area. After setting the paused flag it returns menu's result, which
     * redraws the menu so the button text switches between Start and Pause.
     */
    static int pause(class_3222 player, class_2338 station, boolean paused) {
        if (!valid(player, station, true)) return denied(player);
        var areas = LumberjackWork.Areas.get(player.method_51469());
        if (areas.area(station) == null) { tell(player, "Сначала выберите участок.", "Select a forest area first."); return 0; }
        areas.paused(station, paused); return menu(player, station);
    }

    /**
     * Any IllegalArgumentException from Areas.species is reported as a missing area or an unlisted
     * wood; on success the menu is shown again with the new choice.
     */
    static int species(class_3222 player, class_2338 station, String wood) {
        if (!valid(player, station, true)) return denied(player);
        try { LumberjackWork.Areas.get(player.method_51469()).species(station, wood); }
        catch (IllegalArgumentException exception) {
            tell(player, "Сначала выберите участок и одну из указанных пород.",
                    "Select an area and one of the listed wood types first.");
            return 0;
        }
        return menu(player, station);
    }

    /**
     * The villager is looked up by UUID in the player's own level, so an id from another dimension
     * or for an entity that is not a villager is refused like a distant one.
     */
    static int recover(class_3222 player, UUID id) {
        if (!player.method_5805() || player.method_7325() || !(player.method_51469().method_66347(id) instanceof class_1646 villager)
                || !villager.method_5805() || !LumberjackWork.handles(villager) || player.method_5858(villager) > 64.0) return denied(player);
        // Each stack goes into the player's inventory first; whatever the insertion leaves in the
        // stack goes to method_7328.
        for (var stack : LumberjackWork.takeCargo(villager)) {
            player.method_31548().method_7394(stack);
            if (!stack.method_7960()) player.method_7328(stack, false);
        }
        tell(player, "Предметы лесоруба переданы вам.", "The lumberjack's carried items have been recovered.");
        return 1;
    }

    /**
     * Maps species ids to Russian names for Russian clients only; for example "dark_oak" gives
     * "тёмный дуб", while "all" and any unknown id fall to the default "все".
     */
    static String woodName(class_3222 player, String id) {
        if (!russian(player)) return id;
        return switch (id) {
            case "oak" -> "дуб"; case "spruce" -> "ель"; case "birch" -> "берёза";
            case "jungle" -> "тропическое"; case "acacia" -> "акация"; case "dark_oak" -> "тёмный дуб";
            case "mangrove" -> "мангровое"; default -> "все";
        };
    }

    /**
     * Builds a bracketed, coloured chat button whose click runs command and whose hover text
     * explains it, both in the player's language.
     */
    private static class_5250 button(class_3222 player, String ru, String en, String command, String hoverRu, String hoverEn) {
        return class_2561.method_43470("[" + text(player, ru, en) + "]").method_27694(style -> style
                .method_10977(class_124.field_1075).method_10958(new class_2558.class_10609(command))
                .method_10949(new class_2568.class_10613(class_2561.method_43470(text(player, hoverRu, hoverEn)))));
    }
    private static int denied(class_3222 player) { tell(player, "Подойдите ближе к столу лесоруба или жителю.", "Move closer to the lumberjack workstation or villager."); return 0; }
    /**
     * Reads the client language string and matches its "ru" prefix case-insensitively, so a value
     * such as "ru_ru" selects Russian.
     */
    private static boolean russian(class_3222 player) { return player.method_53823().comp_1951().toLowerCase(Locale.ROOT).startsWith("ru"); }
    private static String text(class_3222 player, String ru, String en) { return russian(player) ? ru : en; }
    private static void tell(class_3222 player, String ru, String en) { player.method_64398(class_2561.method_43470(text(player, ru, en))); }
    /**
     * Space-separated so the result can be placed directly into a /lumberjack command as the
     * station argument.
     */
    private static String position(class_2338 pos) { return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260(); }
    /**
     * Comma-separated form, used only for the readable workstation heading.
     */
    private static String coordinates(class_2338 pos) { return pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260(); }
}
