/*
 * Drives scientist villagers through a three-stage job kept in the villager's persistent data
 * under the TASK key: take a reagent stack from a nearby container, stand at the lab table until
 * enough progress builds up, then carry the output and any leftover reagent back to storage. tick
 * is the entry point and dispatches on the stored task string, falling back to returnMaterials
 * whenever work is not allowed or the villager still holds materials. Movement is steered through
 * two weak-keyed maps, TRAVEL for paths toward a target and POSES for standing still at the table,
 * which onLivingTick reapplies or drops after each entity tick. Keys such as SOURCE, SLOT, RECIPE,
 * STARTED and PROGRESS carry the job between calls, and reset clears them while scheduling the
 * next search through NEXT.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1408;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4112;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;
import net.minecraft.class_4208;
import net.minecraft.class_7893;
import net.minecraft.class_9;

import ru.pelrivio.smartvillagers.ScienceProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

/**
 * Scientist villagers collect reagents from storage, run experiments at a complete laboratory
 * and deliver the results back to storage.
 */
public final class ScienceWork {
    /**
     * Every value this class writes under TASK starts with "science_", which hasPending and
     * handles test by prefix; handles also checks the same key for a "bee_" prefix.
     */
    private static final String TASK = "SmartVillagersTask";
    private static final String NEXT = "SmartVillagersNextSearch";
    /**
     * The reagent stack taken from storage is saved under this key; while it is present the
     * villager counts as busy in hasPending and handles.
     */
    static final String INGREDIENT = "SmartVillagersScienceIngredient";
    private static final String SOURCE = "SmartVillagersScienceSource";
    /**
     * SOURCE holds the container position as a packed long and SOURCE_DIMENSION the level key as
     * text; both must match the current level before the source is used again.
     */
    private static final String SOURCE_DIMENSION = "SmartVillagersScienceSourceDimension";
    private static final String SLOT = "SmartVillagersScienceSupplySlot";
    private static final String RECIPE = "SmartVillagersScienceRecipe";
    /**
     * PROGRESS counts work toward EXPERIMENT_TICKS, while STARTED holds the clock value of the
     * last progress update and is cleared whenever the villager leaves the table, so time away is
     * never counted.
     */
    private static final String PROGRESS = "SmartVillagersScienceProgress";
    private static final String STARTED = "SmartVillagersScienceStarted";
    /**
     * REASON holds "laboratory", "ingredients" or "storage" and selects the message in status.
     */
    private static final String REASON = "SmartVillagersScienceNeed";
    private static final String PICKUP = "science_pickup";
    private static final String EXPERIMENT = "science_prepare";
    private static final String RETURN = "science_return";
    /**
     * An experiment needs 200 progress; with the 10-per-call cap in experiment that takes at least
     * 20 calls at the table.
     */
    private static final int EXPERIMENT_TICKS = 200;
    /**
     * Caps each run at one batch, so a pickup removes exactly one recipe's inputCount from the
     * slot even when more is present.
     */
    private static final int MAX_BATCHES = 1;
    /**
     * Weak keys let entries vanish with the villager object; POSES holds the standing pose at the
     * table and TRAVEL the current path toward a target.
     */
    private static final Map<class_1646, WorkPose> POSES = new WeakHashMap<>();
    private static final Map<class_1646, TravelPose> TRAVEL = new WeakHashMap<>();
    /**
     * A TravelPose older than this many ticks since approach last renewed it is dropped in
     * onLivingTick, so travel is kept only while tick keeps calling approach.
     */
    private static final int TRAVEL_REQUEST_TICKS = 30;
    /**
     * Each villager stores the index of its recipe under RECIPE, so reordering this list changes
     * what saved indices mean. Every recipe takes 4 of its input; the outputs are 3, 1 and 1.
     */
    private static final List<ExperimentRecipe> RECIPES = List.of(
            new ExperimentRecipe(class_1802.field_8317, 4, class_1802.field_8324, 3),
            new ExperimentRecipe(class_1802.field_8479, 4, class_1802.field_8777, 1),
            new ExperimentRecipe(class_1802.field_8725, 4, class_1802.field_8601, 1)
    );

    private ScienceWork() {
    }

    /**
     * Creates the single listener instance whose onLivingTick maintains travel and pose state
     * after each entity tick.
     */
    public static void register() {
        ScienceWork handler = new ScienceWork();
        Events.EVENT_BUS.addListener(handler::onLivingTick);
    }

    static boolean hasPending(class_1646 villager) {
        // True while a reagent stack is held or the task is one of the science stages.
        return !ingredient(villager).method_7960() || SchematicIo.text(EntityData.get(villager), TASK).startsWith("science_");
    }

    static boolean handles(class_1646 villager) {
        String task = EntityData.get(villager).method_68564(TASK, "");
        // Because && binds tighter than ||, this reads: holds a reagent, or has a science task, or
        // is a scientist whose BeekeeperWork tool is empty and whose task is not a bee task.
        return !ingredient(villager).method_7960()
                || task.startsWith("science_")
                || ScienceProfession.isScientist(villager)
                && BeekeeperWork.tool(villager).method_7960()
                && !task.startsWith("bee_");
    }

    static class_1799 ingredient(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        // Decodes the saved stack with the class_1799.field_24671 codec through the registry-aware
        // ops of the villager's level; a missing key or failed decode yields
        // class_1799.field_8037.
        return data.method_67492(INGREDIENT, class_1799.field_24671,
                        villager.method_73183().method_30349().method_57093(class_2509.field_11560))
                .orElse(class_1799.field_8037);
    }

    static void storeIngredient(class_1646 villager, class_1799 stack) {
        // An empty stack removes the key instead of saving it, keeping ingredient() and the busy
        // checks in step.
        if (stack.method_7960()) {
            EntityData.get(villager).method_10551(INGREDIENT);
        } else {
            EntityData.get(villager).method_67493(INGREDIENT, class_1799.field_24671,
                    villager.method_73183().method_30349().method_57093(class_2509.field_11560), stack);
        }
    }

    /**
     * Drops travel and pose and clears STARTED but keeps the reagent, RECIPE and PROGRESS, so an
     * interrupted experiment resumes from its saved progress once the villager is back at the
     * table.
     */
    static void pauseForEmergency(class_1646 villager) {
        releaseTravel(villager);
        releasePose(villager);
        EntityData.get(villager).method_10551(STARTED);
    }

    static void tick(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        // Interruption is checked before the NEXT delay, so movement hooks are released on every
        // call, even while waiting.
        if (interrupted(villager)) {
            pauseForEmergency(villager);
            return;
        }
        // NEXT postpones all work until the method_75260 clock reaches it; reset and the waiting
        // branches set it 40 to 100 ticks ahead.
        if (level.method_75260() < data.method_68080(NEXT, 0L)) {
            return;
        }
        String task = data.method_68564(TASK, "");
        // Work requires a scientist, the config switch, the first 12000 of every 24000 method_8532
        // values, no method_6113, and the platform grief hook; for example method_8532 of 30000
        // gives 6000 and passes, 37000 gives 13000 and fails.
        boolean allowed = ScienceProfession.isScientist(villager)
                && SmartVillagersConfig.SCIENTISTS_WORK.get()
                && Math.floorMod(level.method_8532(), 24000L) < 12000L
                && !villager.method_6113()
                && PlatformHooks.canEntityGrief(level, villager);
        // Anything carried goes back first: a disallowed villager, a RETURN task or non-empty
        // cargo all route to returnMaterials, which resets when nothing is held.
        if (!allowed || RETURN.equals(task) || !VillagerCargo.get(villager).method_7960()) {
            returnMaterials(level, villager, work);
            return;
        }
        // EXPERIMENT is left out here; experiment runs its own stall check, and only while away
        // from the table. An empty task has nothing to stall.
        if (!EXPERIMENT.equals(task) && !task.isEmpty() && work.taskHasStalled(level, villager, data)) {
            returnMaterials(level, villager, work);
            return;
        }
        if (PICKUP.equals(task)) {
            pickUp(level, villager, work);
            return;
        }
        if (EXPERIMENT.equals(task)) {
            experiment(level, villager, work);
            return;
        }
        // With no task but a leftover reagent, for example after a failed cargo add, the reagent
        // is returned before any new search.
        if (!ingredient(villager).method_7960()) {
            returnMaterials(level, villager, work);
            return;
        }
        // The table must exist and pass validLab before storage is searched, so a missing lab is
        // reported as "laboratory" even when reagents are available.
        Optional<class_2338> table = table(level, villager);
        if (table.isEmpty()) {
            data.method_10582(REASON, "laboratory");
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        Optional<Supply> supply = findSupply(level, villager, work);
        if (supply.isEmpty()) {
            data.method_10582(REASON, "ingredients");
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        Supply selected = supply.get();
        // Source, slot and recipe are remembered so pickUp can recheck the exact slot on arrival;
        // STARTED, PROGRESS and REASON are cleared so a new experiment starts from zero.
        data.method_10544(SOURCE, selected.pos().method_10063());
        data.method_10582(SOURCE_DIMENSION, level.method_27983().method_29177().toString());
        data.method_10569(SLOT, selected.slot());
        data.method_10569(RECIPE, selected.recipe());
        data.method_10551(STARTED);
        data.method_10551(PROGRESS);
        data.method_10551(REASON);
        work.setTask(villager, PICKUP, selected.pos());
        approach(level, villager, selected.pos(), work);
    }

    private static Optional<class_2338> table(class_3218 level, class_1646 villager) {
        // The table comes from the field_18439 memory, a position tied to a dimension; a table in
        // another dimension counts as missing.
        Optional<class_4208> memory = villager.method_18868().method_18904(class_4140.field_18439);
        if (memory.isEmpty() || !memory.get().comp_2207().equals(level.method_27983())) {
            return Optional.empty();
        }
        class_2338 pos = memory.get().comp_2208();
        // Checks that the position is loaded, still holds LAB_TABLE and passes validLab on each
        // call, so breaking part of the lab ends work on the next check.
        return level.method_22340(pos)
                && level.method_8320(pos).method_27852(ScienceProfession.LAB_TABLE.get())
                && validLab(level, pos)
                        ? Optional.of(pos)
                        : Optional.empty();
    }

    /**
     * A valid laboratory has a solid floor and roof around the table, mostly closed 9x9 walls,
     * 4 glass, 2 bookshelves, a brewing stand and a test subject.
     */
    static boolean validLab(class_3218 level, class_2338 table) {
        // First pass covers the 5x5 columns around the table: each needs a floor block one below
        // that is sturdy on its field_11036 face, and somewhere 2 to 4 above a block sturdy on its
        // field_11033 face. Any unloaded position fails the whole check.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                class_2338 floor = table.method_10069(x, -1, z);
                if (!level.method_22340(floor)
                        || !level.method_8320(floor).method_26206(level, floor, class_2350.field_11036)) {
                    return false;
                }
                boolean roof = false;
                for (int y = 2; y <= 4; y++) {
                    class_2338 p = table.method_10069(x, y, z);
                    if (!level.method_22340(p)) {
                        return false;
                    }
                    if (level.method_8320(p).method_26206(level, p, class_2350.field_11033)) {
                        roof = true;
                    }
                }
                if (!roof) {
                    return false;
                }
            }
        }
        // Second pass covers the 9x9 area; only the outer ring at distance 4 counts for walls, and
        // it has 32 columns, so up to 8 may be open: 24 solid columns pass, 23 fail.
        int enclosed = 0;
        int glass = 0;
        int books = 0;
        int brewing = 0;
        int samples = 0;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.abs(x) == 4 || Math.abs(z) == 4) {
                    class_2338 p = table.method_10069(x, 0, z);
                    if (!level.method_22340(p)) {
                        return false;
                    }
                    // A wall column counts when both the block and the one above it are solid.
                    if (!level.method_8320(p).method_26220(level, p).method_1110()
                            && !level.method_8320(p.method_10084()).method_26220(level, p.method_10084()).method_1110()) {
                        enclosed++;
                    }
                }
                // Special blocks are counted over all 81 columns at heights 0 to 3 relative to the
                // table, 324 positions, so they may sit anywhere inside or in the walls. Either of
                // the two glass block types adds to glass.
                for (int y = 0; y <= 3; y++) {
                    class_2338 p = table.method_10069(x, y, z);
                    if (!level.method_22340(p)) {
                        return false;
                    }
                    class_2680 s = level.method_8320(p);
                    if (s.method_27852(class_2246.field_10033) || s.method_27852(class_2246.field_10285)) {
                        glass++;
                    }
                    if (s.method_27852(class_2246.field_10504)) {
                        books++;
                    }
                    if (s.method_27852(class_2246.field_10333)) {
                        brewing++;
                    }
                    if (s.method_27852(ScienceProfession.TEST_SUBJECT.get())) {
                        samples++;
                    }
                }
            }
        }
        // Every count must reach its minimum; for example a fully closed ring with only 3 glass
        // blocks fails on glass alone.
        return enclosed >= 24 && glass >= 4 && books >= 2 && brewing >= 1 && samples >= 1;
    }

    public static String status(class_1646 villager, boolean russian) {
        // REASON is checked before the task, so a villager marked "storage" keeps showing that
        // message until reset or a new pickup clears REASON.
        String reason = SchematicIo.text(EntityData.get(villager), REASON);
        if ("laboratory".equals(reason)) {
            return russian
                    ? "Нужна лаборатория: пол и крыша, стены 9×9, 4 стекла, 2 книжных шкафа, зельеварка и образцы."
                    : "Needs a lab: floor and roof, 9x9 walls, 4 glass, 2 bookshelves, brewing stand and specimens.";
        }
        if ("ingredients".equals(reason)) {
            return russian
                    ? "Нужны реагенты в сундуке: 4 семени пшеницы, 4 сахара или 4 красной пыли."
                    : "Needs reagents in storage: 4 wheat seeds, 4 sugar or 4 redstone.";
        }
        if ("storage".equals(reason)) {
            return russian ? "Нужно свободное место в хранилище." : "Needs storage space.";
        }
        String task = SchematicIo.text(EntityData.get(villager), TASK);
        if (EXPERIMENT.equals(task)) {
            return russian ? "Провожу опыт с растениями и грибами." : "Experimenting with plant and fungal specimens.";
        }
        if (PICKUP.equals(task)) {
            return russian ? "Иду за реагентами." : "Collecting reagents.";
        }
        // The waiting message appears only when nothing is carried and the task is not RETURN; any
        // remaining case reports delivery.
        if (!RETURN.equals(task) && VillagerCargo.get(villager).method_7960() && ingredient(villager).method_7960()) {
            return russian ? "Жду готовую лабораторию и реагенты." : "Waiting for a complete laboratory and reagents.";
        }
        return russian ? "Возвращаю материалы и результаты опыта." : "Delivering materials and experiment results.";
    }

    private static List<class_2338> stores(class_3218 level, class_1646 villager) {
        // Scans a box STORAGE_RADIUS out on each horizontal side and 4 up and down around the
        // villager, then sorts by squared distance so callers try the nearest container first.
        // With radius 8 the box is 17x9x17, 2601 positions per call.
        class_2338 center = villager.method_24515();
        int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
        List<class_2338> found = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(
                center.method_10069(-radius, -4, -radius),
                center.method_10069(radius, 4, radius))) {
            if (storage(level, pos) != null) {
                found.add(pos.method_10062());
            }
        }
        found.sort(Comparator.comparingDouble(center::method_10262));
        return found;
    }

    private static class_1263 storage(class_3218 level, class_2338 pos) {
        // Only three block types count as storage, and only when their block entity is a
        // class_1263; anything else yields null, which every caller treats as no store.
        if (!level.method_22340(pos)) {
            return null;
        }
        class_2680 state = level.method_8320(pos);
        if (!state.method_27852(class_2246.field_10034) && !state.method_27852(class_2246.field_10380)
                && !state.method_27852(class_2246.field_16328)) {
            return null;
        }
        return level.method_8321(pos) instanceof class_1263 container ? container : null;
    }

    private static Optional<Supply> findSupply(class_3218 level, class_1646 villager, VillageWorkManager work) {
        // Returns the first fitting slot in nearest-first container order; containers with no
        // reachable stand position are skipped.
        for (class_2338 pos : stores(level, villager)) {
            class_1263 container = storage(level, pos);
            if (container == null
                    || work.findReachableStandPosition(level, villager, pos, 2, -2, 1, 3.0D).isEmpty()) {
                continue;
            }
            for (int slot = 0; slot < container.method_5439(); slot++) {
                class_1799 stack = container.method_5438(slot);
                int recipe = recipeFor(stack);
                // recipeFor picks the first recipe whose input matches, and the count check uses
                // that recipe's inputCount; a slot of 3 is passed over in favour of a later slot
                // holding 4.
                if (recipe >= 0 && stack.method_7947() >= RECIPES.get(recipe).inputCount()) {
                    return Optional.of(new Supply(pos, slot, recipe));
                }
            }
        }
        return Optional.empty();
    }

    private static void pickUp(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        // Incomplete pickup keys or a source saved in another dimension end the job with a 40-tick
        // reset.
        if (!validPickupData(level, data)) {
            reset(level, villager, work, 40);
            return;
        }
        class_2338 source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
        Optional<class_2338> table = table(level, villager);
        class_1263 container = storage(level, source);
        int recipeIndex = data.method_68083(RECIPE, 0);
        // A held reagent, a lost lab or a vanished container sends the villager to returnMaterials
        // instead, which resets when nothing is held.
        if (!ingredient(villager).method_7960() || table.isEmpty() || container == null
                || recipeIndex < 0 || recipeIndex >= RECIPES.size()) {
            returnMaterials(level, villager, work);
            return;
        }
        if (!atTarget(level, villager, source, work)) {
            approach(level, villager, source, work);
            return;
        }
        // The slot and its contents are rechecked on arrival, since the container may have changed
        // after findSupply chose it.
        int slot = data.method_68083(SLOT, 0);
        if (slot < 0 || slot >= container.method_5439()) {
            reset(level, villager, work, 40);
            return;
        }
        ExperimentRecipe recipe = RECIPES.get(recipeIndex);
        class_1799 offered = container.method_5438(slot);
        if (!offered.method_31574(recipe.input()) || offered.method_7947() < recipe.inputCount()) {
            reset(level, villager, work, 40);
            return;
        }
        // Example: with MAX_CARGO 64 and an output stacking to 64, recipe 4 to 3 allows 21 batches
        // by output and, from a slot of 10, 2 by input; MAX_BATCHES caps it at 1, so 4 items are
        // taken. A MAX_CARGO below outputCount makes batches 0 and waits 100 ticks.
        int outputLimit = Math.min(SmartVillagersConfig.MAX_CARGO.get(),
                new class_1799(recipe.output()).method_7914());
        int batches = Math.min(MAX_BATCHES, Math.min(offered.method_7947() / recipe.inputCount(),
                outputLimit / recipe.outputCount()));
        if (batches <= 0) {
            reset(level, villager, work, 100);
            return;
        }
        // method_5434 takes the items from the slot; an empty result means nothing was removed and
        // the job resets.
        class_1799 reserved = container.method_5434(slot, batches * recipe.inputCount());
        if (reserved.method_7960()) {
            reset(level, villager, work, 40);
            return;
        }
        container.method_5431();
        // The reagent leaves the container before the walk to the table and is held in the
        // villager's data until experiment consumes it or returnMaterials puts it back.
        storeIngredient(villager, reserved);
        data.method_10551(STARTED);
        data.method_10551(PROGRESS);
        work.setTask(villager, EXPERIMENT, table.get());
        approach(level, villager, table.get(), work);
    }

    private static void experiment(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        Optional<class_2338> table = table(level, villager);
        int recipeIndex = data.method_68083(RECIPE, 0);
        class_1799 reserved = ingredient(villager);
        // A lost table, a bad recipe index or no held reagent ends the experiment through
        // returnMaterials, which brings back whatever is held.
        if (table.isEmpty() || recipeIndex < 0 || recipeIndex >= RECIPES.size() || reserved.method_7960()) {
            returnMaterials(level, villager, work);
            return;
        }
        ExperimentRecipe recipe = RECIPES.get(recipeIndex);
        if (!reserved.method_31574(recipe.input()) || reserved.method_7947() < recipe.inputCount()) {
            returnMaterials(level, villager, work);
            return;
        }
        // Away from the table the pose is dropped and STARTED cleared while PROGRESS is kept, so
        // walking back resumes the count without crediting the time spent away.
        if (!atTarget(level, villager, table.get(), work)) {
            releasePose(villager);
            data.method_10551(STARTED);
            if (work.taskHasStalled(level, villager, data)) {
                returnMaterials(level, villager, work);
                return;
            }
            approach(level, villager, table.get(), work);
            return;
        }
        holdPose(level, villager);
        // The first call at the table only stamps STARTED, keeps any earlier PROGRESS and plays
        // the start sound; progress begins on the next call.
        if (!data.method_10545(STARTED)) {
            data.method_10544(STARTED, level.method_75260());
            if (!data.method_10545(PROGRESS)) {
                data.method_10569(PROGRESS, 0);
            }
            level.method_8396(null, table.get(), class_3417.field_14978, class_3419.field_15245, 0.55F, 1.0F);
            return;
        }
        // Progress advances by the ticks since the last update, at most 10 per call.
        long elapsed = Math.max(0L, Math.min(10L, level.method_75260() - SchematicIo.number(data, STARTED)));
        // Example: STARTED 500 and clock 507 add 7; a clock of 540 adds only 10, and a clock
        // behind STARTED adds 0. Restamping STARTED makes each gap count once.
        data.method_10544(STARTED, level.method_75260());
        int progress = SchematicIo.integer(data, PROGRESS) + (int) elapsed;
        data.method_10569(PROGRESS, progress);
        if (progress < EXPERIMENT_TICKS) {
            // Particles appear only on calls where the clock modulo 60 is below 10, a short burst
            // every 60 ticks.
            if (level.method_75260() % 60L < 10L) {
                level.method_65096(class_2398.field_11215, table.get().method_10263() + 0.5D,
                        table.get().method_10264() + 1.05D, table.get().method_10260() + 0.5D,
                        2, 0.18D, 0.05D, 0.18D, 0.01D);
            }
            return;
        }
        // With MAX_BATCHES 1 the reagent holds exactly one inputCount, so batches is 1 and the
        // output is that recipe's outputCount, 3 or 1.
        int batches = reserved.method_7947() / recipe.inputCount();
        int resultCount = batches * recipe.outputCount();
        // If cargo cannot take the output, nothing is consumed and the reagent goes back to
        // storage; the accumulated progress is discarded there.
        if (!VillagerCargo.add(villager, recipe.output(), resultCount)) {
            returnMaterials(level, villager, work);
            return;
        }
        // The reagent is shrunk by the consumed amount and saved back; an empty remainder removes
        // the INGREDIENT key.
        reserved.method_7934(batches * recipe.inputCount());
        storeIngredient(villager, reserved);
        data.method_10551(STARTED);
        data.method_10551(PROGRESS);
        releasePose(villager);
        // Adds 2 to the value read by method_19269, writing it through method_19625.
        villager.method_19625(villager.method_19269() + 2);
        level.method_8396(null, table.get(), class_3417.field_20672, class_3419.field_15254, 0.7F, 1.0F);
        level.method_65096(class_2398.field_11211, villager.method_23317(), villager.method_23318() + 1.4D,
                villager.method_23321(), 4, 0.2D, 0.25D, 0.2D, 0.01D);
        // The RETURN target is the saved SOURCE position; returnMaterials still chooses among
        // stores and may pick another container.
        work.setTask(villager, RETURN, class_2338.method_10092(data.method_68080(SOURCE, 0L)));
    }

    private static void returnMaterials(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        releasePose(villager);
        data.method_10551(STARTED);
        data.method_10551(PROGRESS);
        class_1799 raw = ingredient(villager);
        class_1799 cooked = VillagerCargo.get(villager);
        // Nothing held means nothing to return, so the job resets with a 40-tick wait.
        if (raw.method_7960() && cooked.method_7960()) {
            reset(level, villager, work, 40);
            return;
        }
        List<class_2338> candidates = stores(level, villager);
        // The source container goes first when it is in the same dimension, within a squared
        // distance of 4096 (64 blocks) and still a store; a source failing these checks is removed
        // from the list even if the scan found it.
        if (data.method_10545(SOURCE)
                && data.method_68564(SOURCE_DIMENSION, "").equals(level.method_27983().method_29177().toString())) {
            class_2338 preferred = class_2338.method_10092(data.method_68080(SOURCE, 0L));
            candidates.remove(preferred);
            if (preferred.method_10262(villager.method_24515()) <= 4096.0D && storage(level, preferred) != null) {
                candidates.add(0, preferred);
            }
        }
        for (class_2338 pos : candidates) {
            class_1263 container = storage(level, pos);
            // A container is usable with room for either stack and a reachable stand position;
            // room for only one still allows a partial delivery here.
            if (container == null
                    || !hasRoom(container, raw) && !hasRoom(container, cooked)
                    || work.findReachableStandPosition(level, villager, pos, 2, -2, 1, 3.0D).isEmpty()) {
                continue;
            }
            // The task target is updated to the chosen container on every call, before the
            // villager walks there.
            work.setTask(villager, RETURN, pos);
            if (!atTarget(level, villager, pos, work)) {
                approach(level, villager, pos, work);
                return;
            }
            releaseTravel(villager);
            // The same stack objects are saved back after insertInto, so whatever remains in them
            // after insertion stays with the villager.
            work.insertInto(container, raw);
            storeIngredient(villager, raw);
            work.insertInto(container, cooked);
            VillagerCargo.set(villager, cooked);
            // Everything delivered resets normally; a remainder keeps the held stacks, clears the
            // task and waits 100 ticks with the "storage" reason before tick tries again.
            if (raw.method_7960() && cooked.method_7960()) {
                reset(level, villager, work, 40);
            } else {
                work.clearTask(villager);
                villager.method_5942().method_6340();
                data.method_10582(REASON, "storage");
                data.method_10544(NEXT, level.method_75260() + 100L);
            }
            return;
        }
        // No usable container: the villager stops, keeps its materials and retries after 100
        // ticks.
        releaseTravel(villager);
        work.clearTask(villager);
        villager.method_5942().method_6340();
        data.method_10582(REASON, "storage");
        data.method_10544(NEXT, level.method_75260() + 100L);
    }

    private static void reset(class_3218 level, class_1646 villager, VillageWorkManager work, int delay) {
        // Clears every job key and all movement hooks, then sets NEXT delay ticks ahead; the held
        // reagent and cargo are left in place, and tick later routes any leftover to
        // returnMaterials.
        class_2487 data = EntityData.get(villager);
        releasePose(villager);
        releaseTravel(villager);
        work.clearTask(villager);
        villager.method_5942().method_6340();
        data.method_10551(SOURCE);
        data.method_10551(SOURCE_DIMENSION);
        data.method_10551(SLOT);
        data.method_10551(RECIPE);
        data.method_10551(STARTED);
        data.method_10551(PROGRESS);
        data.method_10551(REASON);
        data.method_10544(NEXT, level.method_75260() + delay);
    }

    private static boolean validPickupData(class_3218 level, class_2487 data) {
        // All four keys must be present and the saved dimension must equal the current level's
        // key.
        return data.method_10545(SOURCE) && data.method_10545(SOURCE_DIMENSION) && data.method_10545(SLOT)
                && data.method_10545(RECIPE)
                && data.method_68564(SOURCE_DIMENSION, "").equals(level.method_27983().method_29177().toString());
    }

    private static boolean hasRoom(class_1263 store, class_1799 stack) {
        // An empty stack never needs room, so an empty raw or cooked stack cannot make a container
        // usable on its own.
        if (stack.method_7960()) {
            return false;
        }
        for (int slot = 0; slot < store.method_5439(); slot++) {
            if (!store.method_5437(slot, stack)) {
                continue;
            }
            class_1799 current = store.method_5438(slot);
            // A slot has room when it is empty or holds the same item and components below the
            // smaller of the container's limit and the stack's own maximum; 63 of 64 counts, 64
            // does not.
            int limit = Math.min(store.method_5444(), stack.method_7914());
            if (current.method_7960() || class_1799.method_31577(current, stack)
                    && current.method_7947() < limit) {
                return true;
            }
        }
        return false;
    }

    private static int recipeFor(class_1799 stack) {
        // Returns the index of the first recipe whose input matches the stack, or -1 when none
        // does.
        for (int i = 0; i < RECIPES.size(); i++) {
            if (stack.method_31574(RECIPES.get(i).input())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean atTarget(class_3218 level, class_1646 villager, class_2338 target, VillageWorkManager work) {
        // Being within 3.0 is not enough; line of sight from the villager's block to the target is
        // also required, so a chest behind a wall keeps the villager approaching.
        return work.isClose(villager, target, 3.0D)
                && work.hasClearLineOfSight(level, villager, villager.method_24515(), target);
    }

    private static void approach(class_3218 level, class_1646 villager, class_2338 target, VillageWorkManager work) {
        // Uses the same stand search parameters as the checks in findSupply and returnMaterials.
        // With no stand position, travel state is dropped and nothing moves.
        Optional<class_2338> stand = work.findReachableStandPosition(level, villager, target, 2, -2, 1, 3.0D);
        if (stand.isEmpty()) {
            releaseTravel(villager);
            return;
        }
        class_2338 pos = stand.get();
        float speed = VillageWorkManager.workSpeed(0.78F);
        // Already on the stand block: no path is kept; the walk memory and move control are
        // pointed at the block centre.
        if (villager.method_24515().equals(pos)) {
            releaseTravel(villager);
            work.moveTo(villager, pos, speed);
            villager.method_18868().method_18878(class_4140.field_18445, new class_4142(pos, speed, 0));
            villager.method_5962().method_6239(pos.method_10263() + 0.5D, pos.method_10264(),
                    pos.method_10260() + 0.5D, speed);
            return;
        }
        String task = EntityData.get(villager).method_68564(TASK, "");
        long now = level.method_75260();
        TravelPose existing = TRAVEL.get(villager);
        // Keep following the same path while it still leads to the same goal for the same task.
        if (existing != null
                && villager.method_5942().method_6345() == existing.path()
                && existing.task().equals(task)
                && existing.goal().equals(pos)
                && existing.walk().method_19095() == speed
                && !existing.path().method_46()) {
            // Renewing only refreshes requestedAt, which keeps onLivingTick from dropping the
            // pose; a pose renewed at 1020 survives through 1050 and is dropped at 1051.
            TravelPose renewed = new TravelPose(pos, task, existing.path(), existing.walk(), now);
            TRAVEL.put(villager, renewed);
            maintainTravel(level, villager, renewed);
            return;
        }
        // A new path starts by clearing old travel, stopping movement sink behaviors and
        // navigation, so nothing left over competes with the fresh request.
        releaseTravel(villager);
        stopMovementSink(level, villager);
        class_1408 navigation = villager.method_5942();
        navigation.method_6340();
        class_11 exact = navigation.method_6348(pos, 0);
        work.moveTo(villager, pos, speed);
        class_4142 walk = new class_4142(pos, speed, 0);
        villager.method_18868().method_18878(class_4140.field_18445, walk);
        // The path is kept in TRAVEL only when it exists, passes method_21655, ends exactly on the
        // stand block and navigation accepts it; otherwise moveTo and the walk memory are left to
        // do the walking.
        if (exact == null || !exact.method_21655() || !exact.method_48().equals(pos)
                || !navigation.method_6334(exact, speed)) {
            return;
        }
        TravelPose travel = new TravelPose(pos, task, navigation.method_6345(), walk, now);
        TRAVEL.put(villager, travel);
        maintainTravel(level, villager, travel);
    }

    /**
     * Identity of path and walk is what matters: releaseTravel and approach compare them with ==,
     * so renewing builds a new record around the same objects.
     */
    private record TravelPose(class_2338 goal, String task, class_11 path, class_4142 walk, long requestedAt) {
    }

    private static void maintainTravel(class_3218 level, class_1646 villager, TravelPose travel) {
        // Called from approach and onLivingTick; it reinstates the path if navigation switched to
        // another and rewrites both memories with the exact objects so releaseTravel can recognize
        // them.
        stopMovementSink(level, villager);
        if (villager.method_5942().method_6345() != travel.path()) {
            villager.method_5942().method_6334(travel.path(), travel.walk().method_19095());
        }
        villager.method_18868().method_18878(class_4140.field_18449, travel.path());
        villager.method_18868().method_18878(class_4140.field_18445, travel.walk());
    }

    private static void releaseTravel(class_1646 villager) {
        // Removes the map entry first, then clears the two memories and stops navigation only when
        // they still hold this pose's own objects, so state set by other code is left alone.
        TravelPose travel = TRAVEL.remove(villager);
        if (travel == null) {
            return;
        }
        if (villager.method_18868().method_18904(class_4140.field_18449).orElse(null) == travel.path()) {
            villager.method_18868().method_18875(class_4140.field_18449);
        }
        if (villager.method_18868().method_18904(class_4140.field_18445).orElse(null) == travel.walk()) {
            villager.method_18868().method_18875(class_4140.field_18445);
        }
        if (villager.method_5942().method_6345() == travel.path()) {
            villager.method_5942().method_6340();
        }
    }

    /**
     * Holds the exact objects written into memory by holdPose, so releasePose can tell whether
     * they are still in place.
     */
    private record WorkPose(class_11 path, class_4142 walk) {
    }

    private static boolean interrupted(class_1646 villager) {
        // Any of these makes tick pause work through pauseForEmergency: FireEscape being active, a
        // failed method_5805 check, one of four other entity flags, or one of four activities
        // reported by method_18906.
        return FireEscape.active(villager)
                || !villager.method_5805()
                || villager.method_6109()
                || villager.method_18009()
                || villager.method_5765()
                || villager.method_6113()
                || villager.method_18868().method_18906(class_4168.field_18599)
                || villager.method_18868().method_18906(class_4168.field_19043)
                || villager.method_18868().method_18906(class_4168.field_19041)
                || villager.method_18868().method_18906(class_4168.field_19042);
    }

    public void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof class_1646 villager)
                || !(villager.method_73183() instanceof class_3218 level)) {
            return;
        }
        TravelPose travel = TRAVEL.get(villager);
        // Villagers with neither a travel nor a pose entry leave here at once.
        if (travel == null && !POSES.containsKey(villager)) {
            return;
        }
        class_2487 data = EntityData.get(villager);
        if (travel != null) {
            // A RETURN trip is allowed regardless of profession, config or the time window; other
            // trips need all three.
            boolean workAllowed = RETURN.equals(travel.task())
                    || ScienceProfession.isScientist(villager)
                    && SmartVillagersConfig.SCIENTISTS_WORK.get()
                    && Math.floorMod(level.method_8532(), 24000L) < 12000L;
            // Travel is dropped when interrupted, when method_5987 holds, when work is not
            // allowed, when the path is done or navigation has none, when the task changed, or
            // when more than 30 ticks passed since approach renewed it; otherwise it is reapplied.
            if (interrupted(villager) || villager.method_5987() || !workAllowed
                    || travel.path().method_46()
                    || villager.method_5942().method_6345() == null
                    || !travel.task().equals(data.method_68564(TASK, ""))
                    || level.method_75260() - travel.requestedAt() > TRAVEL_REQUEST_TICKS) {
                releaseTravel(villager);
            } else {
                maintainTravel(level, villager, travel);
            }
        }
        if (!POSES.containsKey(villager)) {
            return;
        }
        // The standing pose lasts only while an EXPERIMENT with STARTED set continues under the
        // same work conditions; dropping it also clears STARTED so the next experiment call
        // restamps the clock.
        if (interrupted(villager)
                || !ScienceProfession.isScientist(villager)
                || !SmartVillagersConfig.SCIENTISTS_WORK.get()
                || Math.floorMod(level.method_8532(), 24000L) >= 12000L
                || !EXPERIMENT.equals(data.method_68564(TASK, ""))
                || !data.method_10545(STARTED)) {
            releasePose(villager);
            data.method_10551(STARTED);
        }
    }

    /** Stops running brain behaviors of the movement sink type so they do not override the work movement. */
    private static void stopMovementSink(class_3218 level, class_1646 villager) {
        for (class_7893<? super class_1646> behavior : villager.method_18868().method_27074()) {
            if (behavior instanceof class_4112 sink) {
                sink.method_18925(level, villager, level.method_75260());
            }
        }
    }

    /** Pins the villager in place with a single-node path and a zero-speed walk target. */
    private static void holdPose(class_3218 level, class_1646 villager) {
        // Travel state is cleared before pinning so the path and walk memories hold only the
        // pose's objects.
        releaseTravel(villager);
        stopMovementSink(level, villager);
        class_2338 stand = villager.method_24515();
        WorkPose pose = POSES.get(villager);
        // The pose is rebuilt only when the villager's block differs from the path end; otherwise
        // the same objects are rewritten each call.
        if (pose == null || !pose.path().method_48().equals(stand)) {
            releasePose(villager);
            pose = new WorkPose(
                    new class_11(List.of(new class_9(stand.method_10263(), stand.method_10264(), stand.method_10260())),
                            stand, true),
                    new class_4142(stand, 0.0F, 0));
            POSES.put(villager, pose);
        }
        // Navigation is stopped and the move control given the current coordinates at speed 0,
        // then both memories are set to the pose.
        villager.method_5942().method_6340();
        villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(), villager.method_23321(), 0.0D);
        villager.method_18868().method_18878(class_4140.field_18449, pose.path());
        villager.method_18868().method_18878(class_4140.field_18445, pose.walk());
    }

    private static void releasePose(class_1646 villager) {
        // Same identity checks as releaseTravel; navigation is not stopped here.
        WorkPose pose = POSES.remove(villager);
        if (pose == null) {
            return;
        }
        if (villager.method_18868().method_18904(class_4140.field_18449).orElse(null) == pose.path()) {
            villager.method_18868().method_18875(class_4140.field_18449);
        }
        if (villager.method_18868().method_18904(class_4140.field_18445).orElse(null) == pose.walk()) {
            villager.method_18868().method_18875(class_4140.field_18445);
        }
    }

    /**
     * Each batch turns inputCount of input into outputCount of output.
     */
    private record ExperimentRecipe(class_1792 input, int inputCount, class_1792 output, int outputCount) {
    }

    /**
     * A container position, slot index and RECIPES index chosen by findSupply.
     */
    private record Supply(class_2338 pos, int slot, int recipe) {
    }
}
