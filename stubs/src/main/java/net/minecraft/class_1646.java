// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * VillagerEntity: villager data (profession and level), an 8-slot inventory, food level, a brain
 * whose walk-target task moves the villager, offers filled from class_3853 for its profession and
 * level, and pick-up of food and gatherable items it walks over.
 */
public class class_1646 extends class_3988 {
    public static final Map<class_1792, Integer> field_18526 = foodValues(); // ITEM_FOOD_VALUES

    private class_3850 villagerData = new class_3850(class_3852.entry(class_3852.field_17051), 1);
    private final class_1277 inventory = new class_1277(8);
    private int foodLevel;

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        method_5942().method_6342().method_20(true);
        method_5942().method_6342().method_15(true);
    }

    @Override
    public double followRange() { return 48.0; }

    private static Map<class_1792, Integer> foodValues() {
        ImmutableMap.Builder<class_1792, Integer> map = ImmutableMap.builder();
        if (class_1802.field_8229 != null) map.put(class_1802.field_8229, 4); // bread
        if (class_1802.field_8567 != null) map.put(class_1802.field_8567, 1); // potato
        if (class_1802.field_8179 != null) map.put(class_1802.field_8179, 1); // carrot
        if (class_1802.field_8186 != null) map.put(class_1802.field_8186, 1); // beetroot
        return map.build();
    }

    @Override
    protected class_4095<?> method_18867() {
        // The game's villager brain runs many activities, such as work, rest, meeting and panic,
        // each with its own tasks; this stub adds a single task.
        class_4095<class_1646> brain = new class_4095<>();
        brain.addTask(new class_4112());
        return brain;
    }

    @SuppressWarnings("unchecked")
    @Override
    public class_4095<class_1646> method_18868() { return (class_4095<class_1646>) brain; } // getBrain

    public class_3850 method_7231() { return villagerData; } // getVillagerData

    public void method_7195(class_3850 data) { villagerData = data; } // setVillagerData

    public void method_19625(int experience) { this.experience = experience; } // setExperience

    public class_1277 method_35199() { return inventory; } // getInventory

    public int foodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    /** Food points in the inventory. */
    private int availableFood() {
        int points = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            points += field_18526.getOrDefault(stack.method_7909(), 0) * stack.method_7947();
        }
        return points;
    }

    /** Ready to breed: enough food, awake and an adult with no breeding cooldown. */
    public boolean method_7239() { // canBreed
        return foodLevel + availableFood() >= 12 && !method_6113() && method_5618() == 0;
    }

    // ---- trading ----

    /** Up to two offers per level from the factories class_3853 holds for the profession and level. */
    @Override
    protected void method_7237() { // fillRecipes
        if (!(method_73183() instanceof class_3218 world)) return;
        for (Map.Entry<class_5321<class_3852>, Int2ObjectMap<class_3853.class_1652[]>> e : class_3853.field_17067.entrySet()) {
            if (!villagerData.comp_3521().method_40225(e.getKey())) continue;
            class_3853.class_1652[] factories = e.getValue().get(villagerData.comp_3522());
            if (factories == null) return;
            List<class_3853.class_1652> pool = new ArrayList<>(List.of(factories));
            for (int added = 0; added < 2 && !pool.isEmpty(); ) {
                class_1914 offer = pool.remove(random.method_43048(pool.size())).method_7246(world, this, random);
                if (offer != null) {
                    offers.add(offer);
                    added++;
                }
            }
            return;
        }
    }

    /** Gains the offer's experience and levels up once the level's threshold is reached. */
    @Override
    protected void method_18008(class_1914 offer) {
        super.method_18008(offer);
        int level = villagerData.comp_3522();
        // This stub raises the level at once, while the game sets a short level-up timer, gives
        // the villager regeneration and raises the level only when the timer runs out.
        if (class_3850.method_19196(level) && experience >= class_3850.method_16927(level)) {
            villagerData = villagerData.method_16920(level + 1);
            if (offers == null) method_8264();
            else method_7237();
        }
    }

    // ---- ticking ----

    @Override
    protected void method_5958(class_3218 world) {
        super.method_5958(world);
        pickUpItems(world);
    }

    /** Takes food and the profession's gatherable items lying within reach into the inventory. */
    private void pickUpItems(class_3218 world) {
        if (method_6109()) return;
        class_238 reach = method_5829().method_1009(1.0, 0.5, 1.0);
        for (class_1542 item : world.method_8390(class_1542.class, reach, class_1297::method_5805)) {
            class_1799 stack = item.method_6983();
            // The game also lets every villager pick up wheat and several kinds of seeds, whatever
            // its profession; this stub takes only the four food items in field_18526 and the
            // profession's own gatherable items.
            if (!field_18526.containsKey(stack.method_7909())
                    && !villagerData.comp_3521().comp_349().comp_821().contains(stack.method_7909())) continue;
            if (item.method_6985()) continue;
            class_1799 rest = inventory.method_5491(stack.method_7972());
            if (rest.method_7947() == stack.method_7947()) continue;
            if (rest.method_7960()) item.method_31472();
            else item.method_6979(rest);
        }
    }

    // ---- saved data ----

    @Override
    public void method_5647(class_11372 view) {
        super.method_5647(view);
        class_2487 nbt = view.nbt();
        villagerData.comp_3521().key().ifPresent(key -> nbt.method_10582("Profession", key.method_29177().toString()));
        nbt.method_10569("Level", villagerData.comp_3522());
        nbt.method_10569("Xp", experience);
        nbt.method_10569("FoodLevel", foodLevel);
        // The brain keeps its job site memory across saves.
        method_18868().method_18904(class_4140.field_18439).ifPresent(site -> {
            nbt.method_10582("JobSiteDimension", site.comp_2207().method_29177().toString());
            nbt.method_10544("JobSite", site.comp_2208().method_10063());
        });
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < inventory.method_5439(); i++) {
            if (!inventory.method_5438(i).method_7960()) stacks.add(inventory.method_5438(i));
        }
        view.method_71468("Inventory", class_1799.field_24671.listOf(), stacks);
        if (offers != null) {
            class_2487 saved = new class_2487();
            for (int i = 0; i < offers.size(); i++) saved.method_10566(Integer.toString(i), offers.get(i).toNbt());
            nbt.method_10566("Offers", saved);
        }
    }

    @Override
    public void method_5651(class_11368 view) {
        super.method_5651(view);
        class_2487 nbt = view.nbt();
        class_2960 id = class_2960.method_12829(nbt.method_68564("Profession", "minecraft:none"));
        class_6880<class_3852> profession = id == null ? null
                : class_7923.field_41195.entry(class_5321.method_29179(class_7924.field_41234, id)).orElse(null);
        villagerData = new class_3850(profession != null ? profession : class_3852.entry(class_3852.field_17051),
                nbt.method_68083("Level", 1));
        experience = nbt.method_68083("Xp", 0);
        foodLevel = nbt.method_68083("FoodLevel", 0);
        // Only this world's dimension exists here, so a job site in another one is dropped.
        if (nbt.method_10545("JobSite") && nbt.method_68564("JobSiteDimension", "")
                .equals(method_73183().method_27983().method_29177().toString())) {
            method_18868().method_18878(class_4140.field_18439, class_4208.method_39460(method_73183().method_27983(),
                    class_2338.method_10092(nbt.method_68080("JobSite", 0L))));
        }
        for (int i = 0; i < inventory.method_5439(); i++) inventory.method_5447(i, class_1799.field_8037);
        view.method_71426("Inventory", class_1799.field_24671.listOf()).ifPresent(list -> list.forEach(inventory::method_5491));
        offers = null;
        if (nbt.method_10545("Offers")) {
            class_2487 saved = nbt.method_68568("Offers");
            offers = new class_1916();
            for (int i = 0; saved.method_10545(Integer.toString(i)); i++) {
                offers.add(class_1914.fromNbt(saved.method_68568(Integer.toString(i))));
            }
        }
    }
}
