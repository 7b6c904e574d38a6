/*
 * Runs a villager's hive-harvesting cycle as a small state machine kept in the villager's entity
 * data. tick is the entry point: it honours a cooldown, then dispatches to pickUp, harvest or
 * returnSupplies depending on the stored task string, or starts a new trip by choosing a hive and
 * a supply slot. pickUp borrows one item from a nearby container, harvest uses it on a ripe hive
 * and loads the product as cargo, and returnSupplies puts tool and cargo back into storage. Hive
 * and source positions, source dimension and slot persist in the data between ticks, and
 * returnSupplies removes them once nothing is carried. Movement, task storage and stall detection
 * go through the passed VillageWorkManager.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3922;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4208;
import net.minecraft.class_4481;
import net.minecraft.class_5712;
import net.minecraft.class_6880;

import ru.pelrivio.smartvillagers.BeekeeperProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

final class BeekeeperWork {
    /**
     * Keys into the villager's entity data compound; TASK holds one of the three task strings
     * below, and NEXT holds a time before which tick does nothing.
     */
    private static final String TASK = "SmartVillagersTask";
    private static final String TARGET = "SmartVillagersTarget";
    private static final String NEXT = "SmartVillagersNextSearch";
    static final String TOOL = "SmartVillagersApiaryTool";
    private static final String HIVE = "SmartVillagersApiaryHive";
    private static final String SOURCE = "SmartVillagersApiarySource";
    private static final String SOURCE_DIMENSION = "SmartVillagersApiarySourceDimension";
    private static final String SLOT = "SmartVillagersApiarySupplySlot";
    /**
     * Last reason work could not go on: "supplies", "smoke", "hive" or "storage", removed again
     * when a pickup starts.
     */
    private static final String REASON = "SmartVillagersApiaryNeed";
    private static final String PICKUP = "bee_pickup";
    private static final String HARVEST = "bee_harvest";
    private static final String RETURN = "bee_return";

    private BeekeeperWork() {
    }

    /**
     * Matches beekeepers, and also any villager that still holds a borrowed tool or has a task
     * starting with "bee_", so a villager that is no longer a beekeeper keeps matching until its
     * items are returned.
     */
    static boolean handles(class_1646 villager) {
        return BeekeeperProfession.isBeekeeper(villager) || !tool(villager).method_7960()
                || EntityData.get(villager).method_68564(TASK, "").startsWith("bee_");
    }

    /**
     * Decodes the stored stack with class_1799.field_24671 and registry-aware ops from the
     * villager's world; an absent or failed decode falls back to class_1799.field_8037.
     */
    static class_1799 tool(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        return data.method_67492(TOOL, class_1799.field_24671,
                villager.method_73183().method_30349().method_57093(class_2509.field_11560))
                .orElse(class_1799.field_8037);
    }

    /**
     * An empty stack removes the key rather than encoding it, so tool() falls back and handles()
     * stops matching on the tool.
     */
    static void storeTool(class_1646 villager, class_1799 stack) {
        if (stack.method_7960())
            EntityData.get(villager).method_10551(TOOL);
        else
            EntityData.get(villager).method_67493(TOOL, class_1799.field_24671,
                    villager.method_73183().method_30349().method_57093(class_2509.field_11560), stack);
    }

    static void tick(class_3218 level, class_1646 villager, VillageWorkManager work) {
        if (FireEscape.active(villager))
            return;
        class_2487 data = EntityData.get(villager);
        // NEXT works as a cooldown: each failure path below stores level.method_75260() plus 40 or
        // 100, e.g. a failed hive search at 5000 makes every tick return here until 5100.
        if (level.method_75260() < data.method_68080(NEXT, 0L))
            return;
        String task = data.method_68564(TASK, "");
        // Beekeepers only work during the day, while awake and when griefing is allowed
        boolean allowed = BeekeeperProfession.isBeekeeper(villager) && SmartVillagersConfig.BEEKEEPERS_WORK.get()
                && Math.floorMod(level.method_8532(), 24000L) < 12000L && !villager.method_6113()
                && PlatformHooks.canEntityGrief(level, villager);
        // Any disallowed state, an active return task or non-empty cargo goes to returnSupplies
        // first, which only clears the trip once nothing is carried.
        if (!allowed || RETURN.equals(task) || !VillagerCargo.get(villager).method_7960()) {
            returnSupplies(level, villager, work);
            return;
        }
        // A stalled task is dropped with a 100-unit wait; tool and cargo stay stored and are
        // returned on a later tick by the checks above and below.
        if (!task.isEmpty() && work.taskHasStalled(level, villager, data)) {
            work.clearTask(villager);
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        if (PICKUP.equals(task)) {
            pickUp(level, villager, work);
            return;
        }
        if (HARVEST.equals(task)) {
            harvest(level, villager, work);
            return;
        }
        // Reached with no task but a tool still held, e.g. after a stall cleared a pickup or
        // harvest task.
        if (!tool(villager).method_7960()) {
            returnSupplies(level, villager, work);
            return;
        }
        work.clearTask(villager);
        // With no usable hive no container is searched; findHive records its own reason in that
        // case.
        Optional<class_2338> hive = findHive(level, villager, work);
        if (hive.isEmpty()) {
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        Optional<Supply> source = findSupply(level, villager, work);
        if (source.isEmpty()) {
            data.method_10582(REASON, "supplies");
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        // Positions are stored as packed longs together with the dimension id, so later steps can
        // recover them after the villager moves.
        data.method_10544(HIVE, hive.get().method_10063());
        data.method_10544(SOURCE, source.get().pos().method_10063());
        data.method_10582(SOURCE_DIMENSION, level.method_27983().method_29177().toString());
        data.method_10569(SLOT, source.get().slot());
        data.method_10551(REASON);
        // The task target is the container; pickUp runs on the following ticks.
        work.setTask(villager, PICKUP, source.get().pos());
        approach(level, villager, source.get().pos(), work);
    }

    // Job site if it is in this dimension, otherwise the villager's own position
    private static class_2338 center(class_3218 level, class_1646 villager) {
        Optional<class_4208> job = villager.method_18868().method_18904(class_4140.field_18439);
        return job.filter(p -> p.comp_2207().equals(level.method_27983())).map(class_4208::comp_2208)
                .orElse(villager.method_24515());
    }

    private static Optional<class_2338> findHive(class_3218 level, class_1646 villager,
            VillageWorkManager work) {
        class_2338 center = center(level, villager);
        int radius = SmartVillagersConfig.WORK_RADIUS.get();
        List<class_2338> hives = new ArrayList<>();
        boolean ripeWithoutSmoke = false;
        // Scans ±radius horizontally and ±4 vertically around the work center, e.g. radius 16
        // covers 33×9×33 positions; unloaded positions are skipped.
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -4, -radius),
                center.method_10069(radius, 4, radius))) {
            if (!level.method_22340(pos) || !ripe(level, pos))
                continue;
            // Only ripe hives that pass class_3922.method_23895 become candidates; a ripe one that
            // fails it turns the failure reason into "smoke" instead of "hive".
            if (class_3922.method_23895(level, pos))
                hives.add(pos.method_10062());
            else
                ripeWithoutSmoke = true;
        }
        // Nearest to the villager first by squared distance; the first hive with a reachable stand
        // spot wins.
        hives.sort(Comparator.comparingDouble(villager.method_24515()::method_10262));
        for (class_2338 hive : hives) {
            if (work.findReachableStandPosition(level, villager, hive, 2, -2, 1, 3.0D).isPresent())
                return Optional.of(hive);
        }
        EntityData.get(villager).method_10582(REASON, ripeWithoutSmoke ? "smoke" : "hive");
        return Optional.empty();
    }

    /**
     * Same box shape, but centred on the villager itself and sized by STORAGE_RADIUS; results come
     * back nearest first.
     */
    private static List<class_2338> stores(class_3218 level, class_1646 villager) {
        class_2338 center = villager.method_24515();
        int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
        List<class_2338> found = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -4, -radius),
                center.method_10069(radius, 4, radius))) {
            if (storage(level, pos) != null)
                found.add(pos.method_10062());
        }
        found.sort(Comparator.comparingDouble(center::method_10262));
        return found;
    }

    /**
     * Returns a container only for the three listed block types whose block entity is a
     * class_1263, and null for anything else or an unloaded position.
     */
    private static class_1263 storage(class_3218 level, class_2338 pos) {
        if (!level.method_22340(pos))
            return null;
        class_2680 state = level.method_8320(pos);
        if (!state.method_27852(class_2246.field_10034) && !state.method_27852(class_2246.field_10380)
                && !state.method_27852(class_2246.field_16328))
            return null;
        return level.method_8321(pos) instanceof class_1263 container ? container : null;
    }

    private static Optional<Supply> findSupply(class_3218 level, class_1646 villager,
            VillageWorkManager work) {
        List<class_2338> stores = stores(level, villager);
        // Item priority is the outer loop: every store is searched for the first item before any
        // for the second, so a far store holding the first item beats a near one holding only the
        // second.
        for (class_1792 item : List.of(class_1802.field_8469, class_1802.field_8868)) {
            for (class_2338 pos : stores) {
                class_1263 container = storage(level, pos);
                for (int slot = 0; slot < container.method_5439(); slot++) {
                    class_1799 stack = container.method_5438(slot);
                    if (stack.method_31574(item) && work
                            .findReachableStandPosition(level, villager, pos, 2, -2, 1, 3.0D).isPresent())
                        return Optional.of(new Supply(pos, slot));
                }
            }
        }
        return Optional.empty();
    }

    private static void pickUp(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        class_2338 source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
        class_2338 hive = class_2338.method_10092(data.method_68080(HIVE, 0L));
        class_1263 container = storage(level, source);
        // Tool, container and hive are checked again on every tick because any of them can change
        // while the villager walks; each failure goes to returnSupplies.
        if (!tool(villager).method_7960() || container == null || !safeHive(level, hive)) {
            returnSupplies(level, villager, work);
            return;
        }
        if (!atTarget(level, villager, source, work)) {
            approach(level, villager, source, work);
            return;
        }
        // The remembered slot may no longer hold an accepted item; then the task is just cleared
        // and a later tick searches again.
        int slot = data.method_68083(SLOT, 0);
        if (slot < 0 || slot >= container.method_5439()) {
            work.clearTask(villager);
            return;
        }
        class_1799 offered = container.method_5438(slot);
        if (!offered.method_31574(class_1802.field_8469) && !offered.method_31574(class_1802.field_8868)) {
            work.clearTask(villager);
            return;
        }
        // Takes exactly one item from the slot and calls method_5431 on the container before
        // storing the item as the tool.
        class_1799 borrowed = container.method_5434(slot, 1);
        if (borrowed.method_7960()) {
            work.clearTask(villager);
            return;
        }
        container.method_5431();
        storeTool(villager, borrowed);
        // The target becomes the hive chosen in tick.
        work.setTask(villager, HARVEST, hive);
        approach(level, villager, hive, work);
    }

    // A hive is ripe at the maximum honey level
    private static boolean ripe(class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        return state.method_26204() instanceof class_4481 && state.method_28498(class_4481.field_20420)
                && state.method_11654(class_4481.field_20420) == 5;
    }

    /**
     * Checked before every pickup and harvest step: loaded, at honey level 5, and passing
     * class_3922.method_23895.
     */
    private static boolean safeHive(class_3218 level, class_2338 pos) {
        return level.method_22340(pos) && ripe(level, pos) && class_3922.method_23895(level, pos);
    }

    private static void harvest(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        class_2338 hive = class_2338.method_10092(data.method_68080(HIVE, 0L));
        class_1799 tool = tool(villager);
        if (!safeHive(level, hive)
                || (!tool.method_31574(class_1802.field_8469) && !tool.method_31574(class_1802.field_8868))) {
            returnSupplies(level, villager, work);
            return;
        }
        if (!atTarget(level, villager, hive, work)) {
            approach(level, villager, hive, work);
            return;
        }
        // The first accepted item yields one unit of one product and is reduced by one; the other
        // yields three of a second product and is passed to method_7956 instead.
        boolean bottle = tool.method_31574(class_1802.field_8469);
        class_1792 product = bottle ? class_1802.field_20417 : class_1802.field_20414;
        int amount = bottle ? 1 : 3;
        class_1799 cargo = VillagerCargo.get(villager);
        // Cargo is a single stack: with a limit of 64 and 62 already carried, adding 3 would
        // exceed it, so the villager returns first and the hive is left untouched.
        if (!VillagerCargo.canAdd(villager, product)
                || cargo.method_7947() + amount > new class_1799(product).method_7914()) {
            returnSupplies(level, villager, work);
            return;
        }
        class_2680 oldState = level.method_8320(hive);
        // The hive's honey level is reset to 0 first; tool and cargo change only if that block
        // update succeeds.
        if (!level.method_8652(hive, oldState.method_11657(class_4481.field_20420, 0), 3)) {
            returnSupplies(level, villager, work);
            return;
        }
        if (bottle)
            tool.method_7934(1);
        else
            tool.method_7956(1, level, null, item -> {
            });
        storeTool(villager, tool);
        VillagerCargo.add(villager, product, amount);
        level.method_8396(null, hive, bottle ? class_3417.field_14779 : class_3417.field_20611,
                class_3419.field_15245, 0.65F, 1.0F);
        level.method_33596(villager, class_5712.field_28733, hive);
        level.method_65096(class_2398.field_11211, villager.method_23317(), villager.method_23318() + 1.4D,
                villager.method_23321(), 4, 0.2D, 0.25D, 0.2D, 0.01D);
        // The return target is the source container, which returnSupplies also puts first.
        work.setTask(villager, RETURN, class_2338.method_10092(data.method_68080(SOURCE, 0L)));
    }

    /**
     * True if some slot accepts the stack via method_5437 and is either empty or holds a stack
     * that method_31577 matches below the smaller of the container and item limits; an empty stack
     * never has room.
     */
    private static boolean hasRoom(class_1263 store, class_1799 stack) {
        if (stack.method_7960())
            return false;
        for (int slot = 0; slot < store.method_5439(); slot++) {
            if (!store.method_5437(slot, stack))
                continue;
            class_1799 current = store.method_5438(slot);
            int limit = Math.min(store.method_5444(), stack.method_7914());
            if (current.method_7960() || class_1799.method_31577(current, stack) && current.method_7947() < limit)
                return true;
        }
        return false;
    }

    private static void returnSupplies(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        class_1799 tool = tool(villager);
        class_1799 cargo = VillagerCargo.get(villager);
        // Nothing carried means the trip is over, so all remembered positions are dropped and the
        // next search waits 40.
        if (tool.method_7960() && cargo.method_7960()) {
            work.clearTask(villager);
            data.method_10551(HIVE);
            data.method_10551(SOURCE);
            data.method_10551(SOURCE_DIMENSION);
            data.method_10551(SLOT);
            data.method_10544(NEXT, level.method_75260() + 40L);
            return;
        }
        List<class_2338> candidates = stores(level, villager);
        // Prefer the container the tool was borrowed from
        if (data.method_10545(SOURCE)
                && data.method_68564(SOURCE_DIMENSION, "").equals(level.method_27983().method_29177().toString())) {
            class_2338 preferred = class_2338.method_10092(data.method_68080(SOURCE, 0L));
            // The source is moved from its sorted place to the front, but only while it is still a
            // storage block within 64 blocks (4096 = 64 squared).
            candidates.remove(preferred);
            if (preferred.method_10262(villager.method_24515()) <= 4096.0D
                    && storage(level, preferred) != null)
                candidates.add(0, preferred);
        }
        for (class_2338 pos : candidates) {
            class_1263 container = storage(level, pos);
            // A store qualifies if either carried stack fits somewhere; the task target is set
            // before walking so the task stays RETURN across ticks.
            if (container == null || (!hasRoom(container, tool) && !hasRoom(container, cargo))
                    || work.findReachableStandPosition(level, villager, pos, 2, -2, 1, 3.0D).isEmpty())
                continue;
            work.setTask(villager, RETURN, pos);
            if (!atTarget(level, villager, pos, work)) {
                approach(level, villager, pos, work);
                return;
            }
            // Tool and cargo are written back after insertInto; if either is still not empty, the
            // wait is 100 instead of 40.
            work.insertInto(container, tool);
            storeTool(villager, tool);
            work.insertInto(container, cargo);
            VillagerCargo.set(villager, cargo);
            work.clearTask(villager);
            data.method_10544(NEXT,
                    level.method_75260() + (tool.method_7960() && cargo.method_7960() ? 40 : 100));
            return;
        }
        // No reachable store with room: the villager keeps what it carries and retries after 100
        // with reason "storage".
        work.clearTask(villager);
        data.method_10582(REASON, "storage");
        data.method_10544(NEXT, level.method_75260() + 100L);
    }

    private static boolean atTarget(class_3218 level, class_1646 villager, class_2338 target,
            VillageWorkManager work) {
        // Close means isClose within 3.0 plus a clear line of sight from the villager's block
        // position.
        return work.isClose(villager, target, 3.0D)
                && work.hasClearLineOfSight(level, villager, villager.method_24515(), target);
    }

    private static void approach(class_3218 level, class_1646 villager, class_2338 target,
            VillageWorkManager work) {
        // With no reachable stand spot nothing is done this tick; otherwise it moves there at 0.78
        // and writes a class_4142 for that spot into memory class_4140.field_18445.
        work.findReachableStandPosition(level, villager, target, 2, -2, 1, 3.0D).ifPresent(pos -> {
            work.moveTo(villager, pos, 0.78D);
            villager.method_18868().method_18878(class_4140.field_18445, new class_4142(pos, 0.78F, 0));
        });
    }

    /**
     * Container position and slot index found by findSupply; pickUp checks the slot again before
     * taking from it.
     */
    private record Supply(class_2338 pos, int slot) {
    }
}
