/*
 * Builds a per-player menu of 36 display-only icon slots, in four rows of nine, for choosing a
 * mining station near a controller block and editing that station's dig plan. The constructor
 * selects the nearest station and calls refresh, which rewrites every icon from the level, the
 * plan stored in MiningPlans and the miner assigned to the station. Clicks from the owning player
 * go to choose. It cycles the selection, prints help to chat, or writes a new width, length, depth
 * or pause flag through MiningPlans.update. After each click the menu redraws and resyncs. No slot
 * accepts items, and the icons are redrawn every 20 ticks while the menu stays usable.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_4140;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import ru.pelrivio.smartvillagers.MinerProfession;

public final class MiningControlMenu extends class_1707 {
    /**
     * Slot indexes in the nine-wide grid. Row 0 holds station cycling (1, 4, 7). Row 1 holds
     * minus, value and plus for width, length and depth (9 to 17). Row 2 holds the setup hints,
     * status slot 22, cobblestone help and apply. Row 3 holds next step (27), start, pause and
     * help.
     */
    static final int PREVIOUS = 1;
    static final int STATION = 4;
    static final int NEXT = 7;
    static final int WIDTH_DOWN = 9;
    static final int WIDTH = 10;
    static final int WIDTH_UP = 11;
    static final int LENGTH_DOWN = 12;
    static final int LENGTH = 13;
    static final int LENGTH_UP = 14;
    static final int DEPTH_DOWN = 15;
    static final int DEPTH = 16;
    static final int DEPTH_UP = 17;
    static final int START = 29;
    static final int PAUSE = 31;
    static final int HELP = 33;
    static final int SETUP_WORKER = 18;
    static final int SETUP_TOOL = 19;
    static final int SETUP_STORAGE = 20;
    static final int SETUP_GROUND = 21;
    static final int COBBLESTONE_HELP = 23;
    static final int APPLY = 24;
    static final int NEXT_STEP = 27;

    private final class_3222 owner;
    private final class_3218 level;
    private final class_2338 controller;
    /**
     * The same container is handed to the superclass as the slot storage, so whatever refresh
     * writes here is what the client sees.
     */
    private final class_1277 icons;
    /**
     * Null when no station was found. It can also point at a block that has since been removed,
     * which is why every use goes through validStation first.
     */
    private class_2338 selected;
    /**
     * Counts sendContentUpdates-style ticks so that refresh runs on every 20th one.
     */
    private int ticks;

    public MiningControlMenu(int id, class_1661 inventory, class_3222 owner, class_2338 controller) {
        this(id, inventory, owner, controller, new class_1277(36));
    }

    private MiningControlMenu(int id, class_1661 inventory, class_3222 owner, class_2338 controller,
        class_1277 icons) {
        super(class_3917.field_18666, id, inventory, icons, 4);
        this.owner = owner;
        this.level = owner.method_51469();
        this.controller = controller.method_10062();
        this.icons = icons;
        List<class_2338> stations = MiningControls.stations(level, controller);
        // stations() returns the list sorted nearest first, so the closest station starts
        // selected.
        selected = stations.isEmpty() ? null : stations.get(0);
        refresh();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Only the player the menu was opened for may use it, and only while canUse still holds:
        // alive, not a spectator, in the same level, within squared distance 64 of the controller,
        // and the controller block still in place.
        return player == owner && MiningControls.canUse(owner, level, controller);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Returning the empty stack means a shift-click moves nothing. The resync replaces
        // anything the client moved on its own side.
        if (player == owner && owner.field_7512 == this) {
            method_37420();
        }
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7615(class_1735 slot) {
        // Both insert checks refuse every slot, so icons cannot be taken out and items cannot be
        // dropped in.
        return false;
    }

    @Override
    public boolean method_7613(class_1799 stack, class_1735 slot) {
        return false;
    }

    @Override
    public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
        // Clicks from another player, or arriving after this menu is no longer the owner's open
        // one, are ignored.
        if (player != owner || owner.field_7512 != this) {
            return;
        }
        // If the controller became unusable while the menu was open, the menu closes instead of
        // acting on the click.
        if (!method_7597(player)) {
            owner.method_7346();
            return;
        }
        // Only plain left or right pickup clicks inside the 36 icon slots act. Any other click
        // type still falls through to the redraw below.
        if (type == class_1713.field_7790 && (button == 0 || button == 1) && slot >= 0 && slot < 36) {
            choose(slot);
        }
        // The menu redraws and resyncs after every accepted click, so any icon the client moved
        // locally is put back.
        refresh();
        method_37420();
    }

    @Override
    public void method_7623() {
        // With the pre-increment, redraws happen on ticks 20, 40, 60 and so on. This keeps miner
        // status and supplies current, and no redraw happens while canUse fails.
        if (++ticks % 20 == 0 && method_7597(owner)) {
            refresh();
        }
        super.method_7623();
    }

    private void choose(int slot) {
        // The station slot steps forward like NEXT. The list is fetched again on each click
        // because stations can be placed or broken. If the selection has vanished, indexOf returns
        // -1 and the nearest station is chosen. Otherwise floorMod wraps around: with 3 stations
        // and index 0, PREVIOUS gives floorMod(-1, 3) = 2.
        if (slot == PREVIOUS || slot == NEXT || slot == STATION) {
            List<class_2338> stations = MiningControls.stations(level, controller);
            if (stations.isEmpty()) {
                selected = null;
                return;
            }
            int index = stations.indexOf(selected);
            selected = stations.get(index < 0 ? 0 : Math.floorMod(index + (slot == PREVIOUS ? -1 : 1), stations.size()));
            return;
        }
        if (slot == HELP) {
            owner.method_64398(MiningControls.tr("help_text"));
            // Each of these seven hint keys receives the capped storage radius as its argument.
            for (String step : List.of("worker_hint", "tool_hint", "storage_hint", "ground_hint", "configure_hint",
                "cobblestone_hint", "recipes_hint")) {
                owner.method_64398(MiningControls.tr(step, MiningControls.storageRadius()));
            }
            return;
        }
        if (slot == COBBLESTONE_HELP) {
            owner.method_64398(MiningControls.tr("cobblestone_hint"));
            return;
        }
        // All remaining actions need a still-valid station and one of the six resize buttons,
        // START or PAUSE. APPLY, the setup slots, the status slot and blank filler slots do
        // nothing here.
        if (!MiningControls.validStation(level, controller, selected)
            || slot != WIDTH_DOWN && slot != WIDTH_UP && slot != LENGTH_DOWN && slot != LENGTH_UP
            && slot != DEPTH_DOWN && slot != DEPTH_UP && slot != START && slot != PAUSE) {
            return;
        }
        MiningPlans data = MiningPlans.get(level);
        MiningPlans.Plan old = data.plan(selected);
        if (old == null) {
            // With no stored plan, the defaults are the starting point, so the first click writes
            // a plan built on the default sizes.
            old = MiningPlans.defaultPlan();
        }
        int width = old.width();
        int length = old.length();
        int depth = old.depth();
        // Each click moves one step, kept within width 1 to 15, length 1 to 64 and depth 1 to 32.
        // A click at a limit leaves the value unchanged.
        if (slot == WIDTH_DOWN) {
            width = Math.max(1, width - 1);
        }
        if (slot == WIDTH_UP) {
            width = Math.min(15, width + 1);
        }
        if (slot == LENGTH_DOWN) {
            length = Math.max(1, length - 1);
        }
        if (slot == LENGTH_UP) {
            length = Math.min(64, length + 1);
        }
        if (slot == DEPTH_DOWN) {
            depth = Math.max(1, depth - 1);
        }
        if (slot == DEPTH_UP) {
            depth = Math.min(32, depth + 1);
        }
        // START always clears the pause, PAUSE always sets it, and resize clicks keep whatever
        // flag the old plan had.
        boolean paused = slot == START ? false : slot == PAUSE || old.paused();
        MiningPlans.Plan updated = data.update(selected, width, length, depth, paused);
        // The queued notice is shown only when the revision returned by update differs from the
        // old plan's revision.
        if (updated.revision() != old.revision()) {
            owner.method_7353(MiningControls.tr("queued"), true);
        }
    }

    private void refresh() {
        // Every slot first gets a blank-named filler, so slots unused in the current state never
        // keep a stale icon. The fixed buttons and plain setup hints are then written even when no
        // station is selected.
        for (int i = 0; i < 36; i++) {
            icons.method_5447(i, icon(class_1802.field_8871, class_2561.method_43470(" ")));
        }
        put(PREVIOUS, class_1802.field_8107, "previous");
        put(NEXT, class_1802.field_8107, "next");
        put(HELP, class_1802.field_8529, "help", MiningControls.tr("help_text"));
        put(APPLY, class_1802.field_8557, "apply", MiningControls.tr("queued"),
            MiningControls.tr("resize_hint"));
        put(SETUP_WORKER, class_1802.field_8086, "setup_worker",
            hint("worker_hint"));
        put(SETUP_TOOL, class_1802.field_8403, "setup_tool",
            hint("tool_hint"));
        put(SETUP_STORAGE, class_1802.field_8106, "setup_storage",
            hint("storage_hint"));
        put(SETUP_GROUND, class_1802.field_8270, "setup_ground",
            hint("ground_hint"));
        put(COBBLESTONE_HELP, class_1802.field_20412, "cobblestone",
            hint("cobblestone_hint"));

        List<class_2338> stations = MiningControls.stations(level, controller);
        // Without a valid selection, the station, status and next-step slots explain how to place
        // a station within 32 blocks, and the method stops early. The plan controls stay as
        // fillers.
        if (!MiningControls.validStation(level, controller, selected)) {
            put(STATION, class_1802.field_8077, "no_station", MiningControls.tr("station_hint", 32));
            put(22, class_1802.field_8077, "unavailable");
            put(NEXT_STEP, class_1802.field_8407, "next_step", MiningControls.tr("next_station", 32));
            return;
        }
        // Finds the assigned miner by searching living miners within 160 blocks horizontally and
        // 64 vertically of the station. A miner matches when its job-site memory names this level
        // and exactly this station. The first match wins, or the result is null.
        class_1646 worker = level.method_8390(class_1646.class,
            new class_238(selected).method_1009(160, 64, 160),
            villager -> villager.method_5805() && MinerProfession.isMiner(villager)
                && villager.method_18868().method_18904(class_4140.field_18439)
                .filter(job -> job.comp_2207().equals(level.method_27983()) && job.comp_2208().equals(selected))
                .isPresent()).stream().findFirst().orElse(null);
        // The station number is the 1-based position in the sorted list, for example the second of
        // five stations shows 2 and 5.
        icons.method_5447(STATION, icon(MinerProfession.STATION_ITEM.get(),
            MiningControls.tr("station", stations.indexOf(selected) + 1, stations.size()),
            class_2561.method_43471("block.smartvillagers.mining_station"),
            MiningControls.tr("coordinates", selected.method_10263(), selected.method_10264(),
                selected.method_10260()),
            MiningControls.tr("worker", worker == null ? MiningControls.tr("no_miner") : worker.method_5476()),
            MiningControls.tr("cycle_hint")));

        // configured stays null when no plan is stored. info fills in defaults for display, while
        // configured itself chooses the legacy status and the next_configure step.
        MiningPlans.Plan configured = MiningPlans.get(level).plan(selected);
        MiningPlans.Plan info = configured == null ? MiningPlans.defaultPlan() : configured;
        MiningControls.Supplies supplies = MiningControls.supplies(level, selected, worker);
        // The setup icons written earlier are overwritten here, now with ready or missing lines
        // placed before the hint text.
        put(SETUP_WORKER, class_1802.field_8086, "setup_worker", hint("worker_hint",
            MiningControls.tr(worker == null ? "missing" : "ready")));
        put(SETUP_TOOL, class_1802.field_8403, "setup_tool", hint("tool_hint",
            MiningControls.tr(supplies.pickaxeFound() ? "ready" : "missing")));
        put(SETUP_STORAGE, class_1802.field_8106, "setup_storage", hint("storage_hint",
            MiningControls.tr(supplies.storageFound() ? "ready" : "missing"),
            MiningControls.tr(supplies.roomForCobblestone() ? "space_ready" : "space_needed")));
        put(NEXT_STEP, class_1802.field_8407, "next_step",
            MiningControls.tr(MiningControls.nextStep(level, worker, supplies, configured)),
            MiningControls.tr("status_hint"));
        put(WIDTH_DOWN, class_1802.field_8264, "decrease");
        put(WIDTH_UP, class_1802.field_8131, "increase");
        put(LENGTH_DOWN, class_1802.field_8264, "decrease");
        put(LENGTH_UP, class_1802.field_8131, "increase");
        put(DEPTH_DOWN, class_1802.field_8264, "decrease");
        put(DEPTH_UP, class_1802.field_8131, "increase");
        // The size is also set as the stack count, so a length of 20 shows the number 20 on the
        // item.
        icons.method_5447(WIDTH, countedIcon(class_1802.field_20395, info.width(),
            MiningControls.tr("width", info.width()), MiningControls.tr("width_hint")));
        icons.method_5447(LENGTH, countedIcon(class_1802.field_8129, info.length(),
            MiningControls.tr("length", info.length()), MiningControls.tr("length_hint")));
        icons.method_5447(DEPTH, countedIcon(class_1802.field_8121, info.depth(),
            MiningControls.tr("depth", info.depth()), MiningControls.tr("depth_hint")));
        put(START, class_1802.field_8839, "start", MiningControls.tr("start_hint"));
        put(PAUSE, class_1802.field_8197, "pause", MiningControls.tr("pause_hint"));
        // The status slot shows legacy when no plan is stored, paused when the plan is paused, and
        // running otherwise. Its lore is the miner's wrapped status.
        put(22, configured == null ? class_1802.field_8251
            : info.paused() ? class_1802.field_8530 : class_1802.field_8403,
            configured == null ? "legacy" : info.paused() ? "paused" : "running", statusLore(worker));
    }

    /**
     * Splits the miner's status on single spaces into lore lines of at most 44 characters. The
     * text is Russian when the owner's client language starts with "ru".
     */
    private class_2561[] statusLore(class_1646 worker) {
        if (worker == null) {
            return new class_2561[]{MiningControls.tr("no_miner")};
        }
        String status = MinerWork.status(worker,
            owner.method_53823().comp_1951().toLowerCase(Locale.ROOT).startsWith("ru"));
        List<class_2561> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : status.split(" ")) {
            // A word goes to a new line when adding it plus a space would pass 44. For example, a
            // 40-character line and a 5-character word give 46, which starts a new line. A single
            // word longer than 44 still stays whole on its own line.
            if (!line.isEmpty() && line.length() + word.length() + 1 > 44) {
                lines.add(class_2561.method_43470(line.toString()));
                line.setLength(0);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }
        if (!line.isEmpty()) {
            lines.add(class_2561.method_43470(line.toString()));
        }
        return lines.toArray(class_2561[]::new);
    }

    private void put(int slot, class_1792 item, String key, class_2561... lore) {
        icons.method_5447(slot, icon(item, MiningControls.tr(key), lore));
    }

    /**
     * Lore is the given status lines followed by numbered keys key_1 to key_3, or key_1 to key_4
     * for cobblestone_hint. Each numbered key receives the storage radius as its argument.
     */
    private static class_2561[] hint(String key, class_2561... first) {
        int count = key.equals("cobblestone_hint") ? 4 : 3;
        List<class_2561> lines = new ArrayList<>(List.of(first));
        for (int i = 1; i <= count; i++) {
            lines.add(MiningControls.tr(key + "_" + i, MiningControls.storageRadius()));
        }
        return lines.toArray(class_2561[]::new);
    }

    /**
     * The stack count doubles as a visible number on top of the named icon.
     */
    private static class_1799 countedIcon(class_1792 item, int count, class_2561 name, class_2561... lore) {
        class_1799 stack = icon(item, name, lore);
        stack.method_7939(count);
        return stack;
    }

    /**
     * Sets the custom name and lore with one formatting for the name and another for the lore
     * lines. Italic is turned off for both.
     */
    private static class_1799 icon(class_1792 item, class_2561 name, class_2561... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
            name.method_27661().method_27692(class_124.field_1075).method_27694(style -> style.method_10978(false)));
        stack.method_57379(class_9334.field_49632, new class_9290(Arrays.stream(lore)
            .map(line -> line.method_27661()
                .method_27692(class_124.field_1080).method_27694(style -> style.method_10978(false)))
            .toList()));
        return stack;
    }
}
