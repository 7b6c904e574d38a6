/*
 * Runs a cook villager through a repeating job of fetching a raw ingredient from nearby storage,
 * cooking it at the villager's remembered table and carrying the result back to a store. tick
 * checks whether the villager may work, then dispatches on the task string in its entity data to
 * pickUp, cook or returnFood, in that order over a job. Between ticks the job lives in entity data
 * keys (source position and dimension, slot, recipe index, start tick, reason, next-search tick),
 * plus the reserved ingredient and the VillagerCargo stack. Any failed check falls back to
 * returnFood or reset. supplyRecipes, supplyTable and supplyInProgress expose the recipe table and
 * current job to other work code.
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
import net.minecraft.class_2503;
import net.minecraft.class_2509;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4208;

import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

final class CookWork {
    /**
     * TASK holds the current task name, which other work types also use (handles tests for a bee_
     * prefix); NEXT holds the game tick before which tick does nothing.
     */
    private static final String TASK = "SmartVillagersTask";
    private static final String NEXT = "SmartVillagersNextSearch";
    /**
     * Package-visible key under which the reserved raw stack is written through a codec by
     * storeIngredient and read back by ingredient.
     */
    static final String INGREDIENT = "SmartVillagersCookIngredient";
    private static final String SOURCE = "SmartVillagersCookSource";
    private static final String SOURCE_DIMENSION = "SmartVillagersCookSourceDimension";
    private static final String SLOT = "SmartVillagersCookSupplySlot";
    private static final String RECIPE = "SmartVillagersCookRecipe";
    private static final String STARTED = "SmartVillagersCookStarted";
    private static final String REASON = "SmartVillagersCookNeed";
    /**
     * Every task name here starts with "cook_", which is what supplyInProgress and handles test
     * for.
     */
    private static final String PICKUP = "cook_pickup";
    private static final String COOK = "cook_prepare";
    private static final String RETURN = "cook_return";
    /**
     * Ticks the villager must spend at the table, counted from the STARTED tick, before the output
     * is produced.
     */
    private static final int COOK_TICKS = 80;
    /**
     * Caps the recipe applications per trip; with the three-input recipe at most 12 items are
     * taken.
     */
    private static final int MAX_BATCHES = 4;

    private CookWork() {
    }

    record SupplyUnit(class_2338 source, class_1792 item, int count) {
        /**
         * The source position is passed through method_10062 before being kept, the same
         * conversion stores applies to each position taken from its area iterator.
         */
        SupplyUnit {
            source = source.method_10062();
        }
    }

    record SupplyRecipe(class_1792 input, class_1792 output) {
    }

    /**
     * inputCount items of input become outputCount items of output per batch.
     */
    private record CookingRecipe(class_1792 input, int inputCount, class_1792 output, int outputCount) {
    }

    /**
     * A store position, a slot in it, and an index into RECIPES; the index is persisted under
     * RECIPE, so reordering RECIPES changes what saved jobs mean.
     */
    private record Supply(class_2338 pos, int slot, int recipe) {
    }

    /**
     * Order matters: recipeFor returns the first match, and its index is stored and later looked
     * up again with RECIPES.get.
     */
    private static final List<CookingRecipe> RECIPES = List.of(
            new CookingRecipe(class_1802.field_8046, 1, class_1802.field_8176, 1),
            new CookingRecipe(class_1802.field_8389, 1, class_1802.field_8261, 1),
            new CookingRecipe(class_1802.field_8726, 1, class_1802.field_8544, 1),
            new CookingRecipe(class_1802.field_8748, 1, class_1802.field_8347, 1),
            new CookingRecipe(class_1802.field_8504, 1, class_1802.field_8752, 1),
            new CookingRecipe(class_1802.field_8429, 1, class_1802.field_8373, 1),
            new CookingRecipe(class_1802.field_8209, 1, class_1802.field_8509, 1),
            new CookingRecipe(class_1802.field_8567, 1, class_1802.field_8512, 1),
            new CookingRecipe(class_1802.field_17532, 1, class_1802.field_8551, 1),
            new CookingRecipe(class_1802.field_8861, 3, class_1802.field_8229, 1)
    );

    /**
     * Keeps only one-to-one recipes whose output is in BusinessWork.supplyMeals, so the
     * three-input entry is always dropped here.
     */
    static List<SupplyRecipe> supplyRecipes() {
        return RECIPES.stream()
                .filter(recipe -> recipe.inputCount() == 1
                        && recipe.outputCount() == 1
                        && BusinessWork.supplyMeals().contains(recipe.output()))
                .map(recipe -> new SupplyRecipe(recipe.input(), recipe.output()))
                .toList();
    }

    static Optional<class_2338> supplyTable(class_3218 level, class_1646 villager) {
        return table(level, villager);
    }

    /**
     * Reports what the current cook job is carrying, attributed to its source store; it returns an
     * empty list unless the task starts with cook_, SOURCE is stored as a class_2503 tag and the
     * saved dimension matches this level.
     */
    static List<SupplyUnit> supplyInProgress(class_3218 level, class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        if (!data.method_68564(TASK, "").startsWith("cook_")
                || !(data.method_10580(SOURCE) instanceof class_2503)
                || !data.method_68564(SOURCE_DIMENSION, "")
                .equals(level.method_27983().method_29177().toString())) {
            return List.of();
        }
        // Decodes the packed long written by tick when the job was chosen.
        class_2338 source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
        List<SupplyUnit> units = new ArrayList<>();
        class_1799 raw = ingredient(villager);
        class_1799 cooked = VillagerCargo.get(villager);
        // The raw ingredient counts only if it is the input of a supply recipe, and the cargo only
        // if it is a supply meal, so other cooked items are not reported.
        if (!raw.method_7960() && supplyRecipes().stream().anyMatch(recipe -> raw.method_31574(recipe.input()))) {
            units.add(new SupplyUnit(source, raw.method_7909(), raw.method_7947()));
        }
        if (!cooked.method_7960() && BusinessWork.supplyMeals().contains(cooked.method_7909())) {
            units.add(new SupplyUnit(source, cooked.method_7909(), cooked.method_7947()));
        }
        return List.copyOf(units);
    }

    /**
     * True whenever an ingredient is held or a cook_ task is set, whatever the profession, so tick
     * can still route such a villager to returnFood; otherwise only a cook with an empty
     * BeekeeperWork tool and no bee_ task qualifies.
     */
    static boolean handles(class_1646 villager) {
        String task = EntityData.get(villager).method_68564(TASK, "");
        return !ingredient(villager).method_7960()
                || task.startsWith("cook_")
                || (CookProfession.isCook(villager)
                && BeekeeperWork.tool(villager).method_7960()
                && !task.startsWith("bee_"));
    }

    /**
     * Decodes with the registry-aware ops of the villager's level; when nothing is read the empty
     * stack is returned.
     */
    static class_1799 ingredient(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        return data.method_67492(INGREDIENT, class_1799.field_24671,
                villager.method_73183().method_30349().method_57093(class_2509.field_11560))
                .orElse(class_1799.field_8037);
    }

    /**
     * An empty stack removes the key instead of writing it, so ingredient then yields the empty
     * stack.
     */
    static void storeIngredient(class_1646 villager, class_1799 stack) {
        if (stack.method_7960()) {
            EntityData.get(villager).method_10551(INGREDIENT);
        } else {
            EntityData.get(villager).method_67493(INGREDIENT, class_1799.field_24671,
                    villager.method_73183().method_30349().method_57093(class_2509.field_11560), stack);
        }
    }

    /**
     * Clearing only STARTED keeps the task and ingredient; cook records a fresh start tick on its
     * next tick at the table, so the cook timer begins again.
     */
    static void pauseForEmergency(class_1646 villager) {
        EntityData.get(villager).method_10551(STARTED);
    }

    static void tick(class_3218 level, class_1646 villager, VillageWorkManager work) {
        if (FireEscape.active(villager)) {
            pauseForEmergency(villager);
            return;
        }
        class_2487 data = EntityData.get(villager);
        // reset and the idle branches move NEXT 40 or 100 ticks ahead, and nothing below runs
        // until then.
        if (level.method_75260() < data.method_68080(NEXT, 0L)) {
            return;
        }
        String task = data.method_68564(TASK, "");
        // Cooks only work during the day, while awake and when griefing is allowed
        boolean allowed = CookProfession.isCook(villager)
                && SmartVillagersConfig.COOKS_WORK.get()
                && Math.floorMod(level.method_8532(), 24000L) < 12000L
                && !villager.method_6113()
                && PlatformHooks.canEntityGrief(level, villager);
        // An active RETURN task or non-empty cargo also counts as ineligible, which is how a
        // finished cook gets to returnFood: cook sets RETURN, and the next tick lands here.
        boolean eligible = allowed
                && !RETURN.equals(task)
                && VillagerCargo.get(villager).method_7960();
        if (!eligible) {
            returnFood(level, villager, work);
            return;
        }
        // COOK is excluded because cook calls taskHasStalled itself, and only while the villager
        // is away from the table.
        if (!COOK.equals(task)
                && !task.isEmpty()
                && work.taskHasStalled(level, villager, data)) {
            returnFood(level, villager, work);
            return;
        }
        if (PICKUP.equals(task)) {
            pickUp(level, villager, work);
            return;
        }
        if (COOK.equals(task)) {
            cook(level, villager, work);
            return;
        }
        // An ingredient held with no pickup or cook task, for example after the task was cleared,
        // goes back to storage before a new job is searched.
        if (!ingredient(villager).method_7960()) {
            returnFood(level, villager, work);
            return;
        }
        Optional<class_2338> table = table(level, villager);
        if (table.isEmpty()) {
            // REASON records why the cook is idle; the search is retried 100 ticks later.
            data.method_10582(REASON, "table");
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        Optional<Supply> supply = findSupply(level, villager, work);
        if (supply.isEmpty()) {
            data.method_10582(REASON, "ingredients");
            data.method_10544(NEXT, level.method_75260() + 100L);
            return;
        }
        Supply found = supply.get();
        // Source, dimension, slot and recipe are saved so pickUp can check them; STARTED and
        // REASON from an earlier job are cleared.
        data.method_10544(SOURCE, found.pos().method_10063());
        data.method_10582(SOURCE_DIMENSION, level.method_27983().method_29177().toString());
        data.method_10569(SLOT, found.slot());
        data.method_10569(RECIPE, found.recipe());
        data.method_10551(STARTED);
        data.method_10551(REASON);
        work.setTask(villager, PICKUP, found.pos());
        approach(level, villager, found.pos(), work);
    }

    /**
     * Returns the position from the villager's class_4140.field_18439 memory only when it is in
     * this level's dimension, passes method_22340 and holds the CookProfession.TABLE block.
     */
    private static Optional<class_2338> table(class_3218 level, class_1646 villager) {
        Optional<class_4208> memory = villager.method_18868().method_18904(class_4140.field_18439);
        if (memory.isEmpty() || !memory.get().comp_2207().equals(level.method_27983())) {
            return Optional.empty();
        }
        class_2338 pos = memory.get().comp_2208();
        return level.method_22340(pos) && level.method_8320(pos).method_27852(CookProfession.TABLE.get())
                ? Optional.of(pos)
                : Optional.empty();
    }

    /**
     * Scans a box reaching STORAGE_RADIUS horizontally and 4 blocks up and down; with radius 16
     * that is 33 × 9 × 33 = 9801 positions. Results are sorted by squared distance from the
     * villager's block, nearest first.
     */
    private static List<class_2338> stores(class_3218 level, class_1646 villager) {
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

    /**
     * Accepts only the three listed block types, and only when their block entity is a class_1263;
     * anything else gives null.
     */
    private static class_1263 storage(class_3218 level, class_2338 pos) {
        if (!level.method_22340(pos)) {
            return null;
        }
        class_2680 state = level.method_8320(pos);
        if (!state.method_27852(class_2246.field_10034)
                && !state.method_27852(class_2246.field_10380)
                && !state.method_27852(class_2246.field_16328)) {
            return null;
        }
        return level.method_8321(pos) instanceof class_1263 container ? container : null;
    }

    /**
     * Walks stores nearest first, skipping any without a reachable standing spot, and returns the
     * first slot whose stack matches a recipe input in at least inputCount items; two items of the
     * three-input recipe are passed over.
     */
    private static Optional<Supply> findSupply(
            class_3218 level, class_1646 villager, VillageWorkManager work) {
        for (class_2338 pos : stores(level, villager)) {
            class_1263 container = storage(level, pos);
            if (container == null
                    || work.findReachableStandPosition(
                    level, villager, pos, 2, -2, 1, 3.0).isEmpty()) {
                continue;
            }
            for (int slot = 0; slot < container.method_5439(); slot++) {
                class_1799 stack = container.method_5438(slot);
                int recipe = recipeFor(stack);
                if (recipe >= 0 && stack.method_7947() >= RECIPES.get(recipe).inputCount()) {
                    return Optional.of(new Supply(pos, slot, recipe));
                }
            }
        }
        return Optional.empty();
    }

    private static void pickUp(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        // Missing keys or a changed dimension abandon the job with a 40-tick pause.
        if (!validPickupData(level, data)) {
            reset(level, villager, work, 40);
            return;
        }
        class_2338 source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
        Optional<class_2338> table = table(level, villager);
        class_1263 container = storage(level, source);
        int recipeIndex = data.method_68083(RECIPE, 0);
        // Already holding an ingredient, a lost table, a vanished store or an out-of-range recipe
        // index sends anything held back to storage instead.
        if (!ingredient(villager).method_7960()
                || table.isEmpty()
                || container == null
                || recipeIndex < 0
                || recipeIndex >= RECIPES.size()) {
            returnFood(level, villager, work);
            return;
        }
        if (!atTarget(level, villager, source, work)) {
            approach(level, villager, source, work);
            return;
        }
        // The slot and its contents are rechecked on arrival, since the store may have changed
        // since findSupply.
        int slot = data.method_68083(SLOT, 0);
        if (slot < 0 || slot >= container.method_5439()) {
            reset(level, villager, work, 40);
            return;
        }
        CookingRecipe recipe = RECIPES.get(recipeIndex);
        class_1799 offered = container.method_5438(slot);
        if (!offered.method_31574(recipe.input()) || offered.method_7947() < recipe.inputCount()) {
            reset(level, villager, work, 40);
            return;
        }
        // Worked example: 10 items for the three-input recipe with a 64 cap on both limits give
        // min(4, 10 / 3 = 3, 64 / 1) = 3 batches, so 9 items are taken.
        int outputLimit = Math.min(SmartVillagersConfig.MAX_CARGO.get(),
                new class_1799(recipe.output()).method_7914());
        int batches = Math.min(MAX_BATCHES,
                Math.min(offered.method_7947() / recipe.inputCount(),
                        outputLimit / recipe.outputCount()));
        // Zero batches only arise when outputLimit is below outputCount, such as a MAX_CARGO of 0,
        // so the retry waits longer.
        if (batches <= 0) {
            reset(level, villager, work, 100);
            return;
        }
        // Takes exactly the batch inputs from the slot; the container is then told of the change
        // through method_5431 before the stack becomes the villager's ingredient.
        class_1799 reserved = container.method_5434(slot, batches * recipe.inputCount());
        if (reserved.method_7960()) {
            reset(level, villager, work, 40);
            return;
        }
        container.method_5431();
        storeIngredient(villager, reserved);
        data.method_10551(STARTED);
        work.setTask(villager, COOK, table.get());
        approach(level, villager, table.get(), work);
    }

    private static void cook(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        Optional<class_2338> table = table(level, villager);
        int recipeIndex = data.method_68083(RECIPE, 0);
        class_1799 reserved = ingredient(villager);
        if (table.isEmpty()
                || recipeIndex < 0
                || recipeIndex >= RECIPES.size()
                || reserved.method_7960()) {
            returnFood(level, villager, work);
            return;
        }
        CookingRecipe recipe = RECIPES.get(recipeIndex);
        // The held stack must still match the saved recipe, or it is returned rather than cooked.
        if (!reserved.method_31574(recipe.input()) || reserved.method_7947() < recipe.inputCount()) {
            returnFood(level, villager, work);
            return;
        }
        // STARTED is cleared while walking so the cook timer only counts time spent at the table.
        if (!atTarget(level, villager, table.get(), work)) {
            data.method_10551(STARTED);
            if (work.taskHasStalled(level, villager, data)) {
                returnFood(level, villager, work);
            } else {
                approach(level, villager, table.get(), work);
            }
            return;
        }
        // First tick at the table: record the start tick, stop navigation, drop the walk-target
        // memory and play a sound, then wait for later ticks.
        if (!data.method_10545(STARTED)) {
            data.method_10544(STARTED, level.method_75260());
            villager.method_5942().method_6340();
            villager.method_18868().method_18875(class_4140.field_18445);
            level.method_8396(null, table.get(), class_3417.field_17618,
                    class_3419.field_15245, 0.55F, 1.0F);
            return;
        }
        // Still cooking: emit smoke over the table now and then
        if (level.method_75260() - data.method_68080(STARTED, level.method_75260()) < COOK_TICKS) {
            // Smoke appears only on ticks divisible by 12, about seven times during the 80-tick
            // wait.
            if (level.method_75260() % 12L == 0L) {
                level.method_65096(class_2398.field_11251,
                        table.get().method_10263() + 0.5,
                        table.get().method_10264() + 1.05,
                        table.get().method_10260() + 0.5,
                        2, 0.18, 0.05, 0.18, 0.01);
            }
            return;
        }

        // Integer division leaves any remainder held; 10 items of the three-input recipe give 3
        // batches, 3 outputs and 1 item still held.
        int batches = reserved.method_7947() / recipe.inputCount();
        int resultCount = batches * recipe.outputCount();
        // If the cargo cannot take the output, the inputs are not yet consumed, so returnFood puts
        // them back whole.
        if (!VillagerCargo.add(villager, recipe.output(), resultCount)) {
            returnFood(level, villager, work);
            return;
        }
        // Only the consumed inputs are removed; storeIngredient clears the key when nothing is
        // left.
        reserved.method_7934(batches * recipe.inputCount());
        storeIngredient(villager, reserved);
        data.method_10551(STARTED);
        level.method_8396(null, table.get(), class_3417.field_20670,
                class_3419.field_15254, 0.7F, 1.0F);
        level.method_65096(class_2398.field_11211,
                villager.method_23317(), villager.method_23318() + 1.4, villager.method_23321(),
                4, 0.2, 0.25, 0.2, 0.01);
        // The source store becomes the RETURN target; tick then routes to returnFood because the
        // task is RETURN and cargo is non-empty.
        work.setTask(villager, RETURN,
                class_2338.method_10092(data.method_68080(SOURCE, 0L)));
    }

    private static void returnFood(
            class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        class_1799 raw = ingredient(villager);
        class_1799 cooked = VillagerCargo.get(villager);
        // Nothing held means the job is over, so it is cleared with the short pause.
        if (raw.method_7960() && cooked.method_7960()) {
            reset(level, villager, work, 40);
            return;
        }
        List<class_2338> candidates = stores(level, villager);
        // Prefer the store the ingredients were taken from if it is still nearby
        if (data.method_10545(SOURCE)
                && data.method_68564(SOURCE_DIMENSION, "").equals(level.method_27983().method_29177().toString())) {
            class_2338 preferred = class_2338.method_10092(data.method_68080(SOURCE, 0L));
            // The source is removed first so it cannot appear twice, then put at the front only if
            // it lies within 64 blocks (squared distance 4096) and is still a valid store.
            candidates.remove(preferred);
            if (preferred.method_10262(villager.method_24515()) <= 64.0 * 64.0
                    && storage(level, preferred) != null) {
                candidates.add(0, preferred);
            }
        }
        for (class_2338 pos : candidates) {
            class_1263 container = storage(level, pos);
            // A store is skipped only when neither stack fits; hasRoom is false for an empty
            // stack.
            if (container == null || (!hasRoom(container, raw) && !hasRoom(container, cooked))) {
                continue;
            }
            if (work.findReachableStandPosition(
                    level, villager, pos, 2, -2, 1, 3.0).isEmpty()) {
                continue;
            }
            work.setTask(villager, RETURN, pos);
            // Each tick re-targets the chosen store and walks until atTarget holds, then deposits.
            if (!atTarget(level, villager, pos, work)) {
                approach(level, villager, pos, work);
                return;
            }
            // raw and cooked are written back after insertInto, so whatever they hold afterwards
            // stays with the villager.
            work.insertInto(container, raw);
            storeIngredient(villager, raw);
            work.insertInto(container, cooked);
            VillagerCargo.set(villager, cooked);
            // A partial deposit clears the task but keeps SOURCE, and waits 100 ticks with reason
            // storage before trying again.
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
        // No reachable store with room: keep everything held and retry after 100 ticks.
        work.clearTask(villager);
        villager.method_5942().method_6340();
        data.method_10582(REASON, "storage");
        data.method_10544(NEXT, level.method_75260() + 100L);
    }

    /**
     * Clears the job keys and task and stops walking, but leaves the ingredient and cargo
     * untouched; delay sets the pause before the next tick runs.
     */
    private static void reset(
            class_3218 level, class_1646 villager, VillageWorkManager work, int delay) {
        class_2487 data = EntityData.get(villager);
        work.clearTask(villager);
        villager.method_5942().method_6340();
        data.method_10551(SOURCE);
        data.method_10551(SOURCE_DIMENSION);
        data.method_10551(SLOT);
        data.method_10551(RECIPE);
        data.method_10551(STARTED);
        data.method_10551(REASON);
        data.method_10544(NEXT, level.method_75260() + delay);
    }

    /**
     * All four keys must be present and the saved dimension must match this level.
     */
    private static boolean validPickupData(class_3218 level, class_2487 data) {
        return data.method_10545(SOURCE)
                && data.method_10545(SOURCE_DIMENSION)
                && data.method_10545(SLOT)
                && data.method_10545(RECIPE)
                && data.method_68564(SOURCE_DIMENSION, "")
                .equals(level.method_27983().method_29177().toString());
    }

    /**
     * A slot counts if it accepts the stack and is either empty or holds the same item and
     * components below min(container limit, stack maximum); since && binds tighter than ||, an
     * empty accepting slot always counts. Only room for one more item is checked.
     */
    private static boolean hasRoom(class_1263 store, class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int slot = 0; slot < store.method_5439(); slot++) {
            if (!store.method_5437(slot, stack)) {
                continue;
            }
            class_1799 current = store.method_5438(slot);
            int limit = Math.min(store.method_5444(), stack.method_7914());
            if (current.method_7960()
                    || class_1799.method_31577(current, stack)
                    && current.method_7947() < limit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search returning the first RECIPES index whose input matches, or -1 when none does.
     */
    private static int recipeFor(class_1799 stack) {
        for (int i = 0; i < RECIPES.size(); i++) {
            if (stack.method_31574(RECIPES.get(i).input())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Close enough means within 3.0 of the target and with line of sight from the villager's block
     * to it.
     */
    private static boolean atTarget(
            class_3218 level, class_1646 villager, class_2338 target, VillageWorkManager work) {
        return work.isClose(villager, target, 3.0)
                && work.hasClearLineOfSight(level, villager, villager.method_24515(), target);
    }

    /**
     * Does nothing when no standing spot is reachable; otherwise walks at speed 0.78 and sets the
     * walk-target memory to the same spot with completion range 0.
     */
    private static void approach(
            class_3218 level, class_1646 villager, class_2338 target, VillageWorkManager work) {
        work.findReachableStandPosition(level, villager, target, 2, -2, 1, 3.0).ifPresent(pos -> {
            work.moveTo(villager, pos, 0.78);
            villager.method_18868().method_18878(class_4140.field_18445,
                    new class_4142(pos, 0.78F, 0));
        });
    }
}
