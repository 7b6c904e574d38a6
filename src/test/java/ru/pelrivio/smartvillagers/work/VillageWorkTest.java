package ru.pelrivio.smartvillagers.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.TestHost;
import ru.pelrivio.smartvillagers.platform.EntityData;

/** The work pass and the gathering jobs of vanilla professions (farmer, fletcher, toolsmith, shepherd, fisherman). */
class VillageWorkTest {
    private static class_3218 level() { return TestHost.level(); }

    private static class_1263 chest(class_2338 pos, class_1799... stacks) {
        TestHost.set(pos, class_2246.field_10034);
        for (int i = 0; i < stacks.length; i++) TestHost.container(pos).method_5447(i, stacks[i]);
        return TestHost.container(pos);
    }

    private static class_1646 carrying(class_2338 pos, class_1792 item, int count) {
        class_1646 villager = TestHost.villager(pos, class_3852.field_17051, null);
        VillagerCargo.set(villager, new class_1799(item, count));
        return villager;
    }

    /** A natural oak: five logs, a crown of leaves from the third log up. */
    private static void tree(class_2338 root) {
        TestHost.fill(root, root.method_10086(4), class_2246.field_10431);
        for (class_2338 p : class_2338.method_10097(root.method_10069(-2, 2, -2), root.method_10069(2, 5, 2)))
            if (level().method_8320(p).method_26215())
                level().method_8652(p.method_10062(), class_2246.field_10503.method_9564().method_11657(class_2397.field_11199, 1), 3);
    }

    private static void wheat(class_2338 pos) {
        TestHost.set(pos.method_10074(), class_2246.field_10362);
        level().method_8652(pos, ((class_2302) class_2246.field_10293).method_9828(7), 3);
    }

    @Test
    void workPassRotatesWorkersAndStoresFullCargoAndAtNightAnyCargo() {
        class_2338 o = TestHost.area();
        TestHost.player("WorkPass", o.method_10069(0, 0, 6));
        class_1263 chest = chest(o);
        // 20 carriers of a full load (maxCargo 12) beside the chest: more than maxWorkersPerPass (16).
        List<class_1646> full = new ArrayList<>();
        for (int i = 0; i < 20; i++) full.add(carrying(o.method_10069(1 + i % 2, 0, i % 3 - 1), class_1802.field_20412, 12));
        // Exactly one pass (scheduled on the next multiple of 10): 16 of them are updated and store.
        TestHost.tick((int) (10 - level().method_75260() % 10) + 9);
        assertEquals(16 * 12, TestHost.count(chest, class_1802.field_20412));
        // Rotation reaches the others on later passes.
        assertTrue(TestHost.until(() -> TestHost.count(chest, class_1802.field_20412) == 20 * 12, 2000) >= 0,
                "" + TestHost.count(chest, class_1802.field_20412));
        full.forEach(class_1646::method_31472);
        // At night a fletcher stores its three logs instead of felling the tree beside it.
        level().setTimeOfDay(13000L);
        tree(o.method_10069(-6, 0, 0));
        class_1646 fletcher = TestHost.villager(o.method_10069(-2, 0, 0), class_3852.field_17058, null);
        VillagerCargo.set(fletcher, new class_1799(class_1802.field_8583, 3));
        assertTrue(TestHost.until(() -> VillagerCargo.get(fletcher).method_7960(), 1000) >= 0);
        assertEquals(3, TestHost.count(chest, class_1802.field_8583));
        assertTrue(level().method_8320(o.method_10069(-6, 0, 0)).method_27852(class_2246.field_10431));
        level().setTimeOfDay(1000L);
    }

    @Test
    void farmerHarvestsReplantsBakesBreadSharesAndLearnsFromAMentor() {
        class_2338 o = TestHost.area();
        TestHost.player("Farmer", o.method_10069(0, 0, 6));
        for (int z = -1; z <= 1; z++) wheat(o.method_10069(2, 0, z));
        class_1646 farmer = TestHost.villager(o, class_3852.field_17056, null);
        // 20 food points: three wheat make the loaf that reaches the reserve of 24.
        farmer.method_35199().method_5447(0, new class_1799(class_1802.field_8229, 5));
        // A master farmer whose hands are full (so it harvests nothing) is the mentor.
        class_1646 mentor = TestHost.villager(o.method_10069(0, 0, -3), class_3852.field_17056, null);
        mentor.method_7195(new class_3850(class_3852.entry(class_3852.field_17056), 3));
        VillagerCargo.set(mentor, new class_1799(class_1802.field_20412, 64));
        // A breedable neighbour with no food of its own.
        class_1646 hungry = TestHost.villager(o.method_10069(-2, 0, 0), class_3852.field_17051, null);
        hungry.setFoodLevel(12);

        assertTrue(TestHost.until(() -> TestHost.count(hungry.method_35199(), class_1802.field_8229) > 0 && replanted(o.method_10069(2, 0, -1))
                && replanted(o.method_10069(2, 0, 0)) && replanted(o.method_10069(2, 0, 1)), 2000) >= 0,
                "bread " + TestHost.count(farmer.method_35199(), class_1802.field_8229) + " cargo " + VillagerCargo.get(farmer));
        // Three loaves shared, at least three kept (12 points; later wheat may bake another).
        assertEquals(3, TestHost.count(hungry.method_35199(), class_1802.field_8229));
        assertTrue(TestHost.count(farmer.method_35199(), class_1802.field_8229) >= 3);
        assertEquals(3, EntityData.get(farmer).method_68568("SmartVillagersApprenticeship").method_68083("WHEAT", 0));
    }

    private static boolean replanted(class_2338 pos) {
        class_2680 state = level().method_8320(pos);
        return state.method_27852(class_2246.field_10293) && ((class_2302) class_2246.field_10293).method_9829(state) == 0;
    }

    @Test
    void trampledFarmlandIsTilledBackWithAHoeFromTheStoreByTheComposter() {
        class_2338 o = TestHost.area();
        TestHost.player("Trampler", o.method_10069(0, 0, 8));
        class_2338 composter = o.method_10069(0, 0, -4), plot = o.method_10069(3, -1, 0);
        TestHost.set(composter, class_2246.field_17563);
        class_1263 store = chest(composter.method_10069(2, 0, 0), new class_1799(class_1802.field_8609));
        TestHost.set(plot, class_2246.field_10362);
        class_1646 farmer = TestHost.villager(o.method_10069(-3, 0, 0), class_3852.field_17056, composter);
        // A villager falls four blocks onto the farmland.
        TestHost.villager(plot.method_10069(0, 5, 0), class_3852.field_17051, null);
        assertTrue(TestHost.until(() -> level().method_8320(plot).method_27852(class_2246.field_10566), 60) >= 0,
                level().method_8320(plot).toString());
        assertTrue(TestHost.until(() -> level().method_8320(plot).method_27852(class_2246.field_10362), 2000) >= 0,
                level().method_8320(plot).toString());
        assertEquals(0, TestHost.count(store, class_1802.field_8609));
        assertEquals(1, TestHost.count(farmer.method_35199(), class_1802.field_8609));
    }

    @Test
    void fletcherFellsTreeToolsmithMinesUnderCoverShepherdPlantsAndFishermanMovesSurplus() {
        // Fletcher: a natural oak of five logs.
        class_2338 root = TestHost.area();
        TestHost.player("Fletcher", root.method_10069(0, 0, 8));
        tree(root);
        class_1646 fletcher = TestHost.villager(root.method_10069(-4, 0, 0), class_3852.field_17058, null);
        // Toolsmith: stone under a roof, open at its sides.
        class_2338 stone = TestHost.area();
        TestHost.player("Toolsmith", stone.method_10069(0, 0, 8));
        TestHost.set(stone, class_2246.field_10340);
        TestHost.fill(stone.method_10069(-1, 3, -1), stone.method_10069(1, 3, 1), class_2246.field_10161);
        class_1646 toolsmith = TestHost.villager(stone.method_10069(-4, 0, 0), class_3852.field_17064, null);
        // A toolsmith with nothing exposed by the bell digs the village shaft (entrance 7,7 off the bell).
        class_2338 bell = TestHost.area(), shaft = bell.method_10069(7, -1, 7);
        TestHost.player("Shaft", bell.method_10069(0, 0, 8));
        TestHost.set(bell, class_2246.field_16332);
        chest(bell.method_10069(2, 0, 0));
        class_1646 digger = TestHost.villager(bell.method_10069(4, 0, 4), class_3852.field_17064, null);
        // Shepherd: a sapling and a dandelion in a chest.
        class_2338 shed = TestHost.area();
        TestHost.player("Shepherd", shed.method_10069(0, 0, 8));
        class_1263 saplings = chest(shed, new class_1799(class_2246.field_10394, 1), new class_1799(class_2246.field_10182, 1));
        TestHost.villager(shed.method_10069(-4, 0, 0), class_3852.field_17063, null);
        // Fisherman without a barrel: 20 cobblestone in one chest, none in another.
        class_2338 from = TestHost.area(), to = from.method_10069(6, 0, 0);
        TestHost.player("Fisherman", from.method_10069(0, 0, 8));
        chest(from, new class_1799(class_1802.field_20412, 20));
        class_1263 target = chest(to);
        TestHost.villager(from.method_10069(0, 0, 3), class_3852.field_17057, null);

        assertTrue(TestHost.until(() -> VillagerCargo.get(fletcher).method_7947() == 5 && !VillagerCargo.get(toolsmith).method_7960()
                && TestHost.count(saplings, class_2246.field_10394.method_8389()) == 0
                && TestHost.count(target, class_1802.field_20412) > 0, 3000) >= 0,
                VillagerCargo.get(fletcher) + " " + VillagerCargo.get(toolsmith) + " " + TestHost.count(target, class_1802.field_20412));
        assertTrue(VillagerCargo.get(fletcher).method_31574(class_1802.field_8583));
        assertTrue(level().method_8320(root).method_26215());
        assertTrue(VillagerCargo.get(toolsmith).method_31574(class_1802.field_20412));
        assertTrue(level().method_8320(stone).method_26215());
        // The surplus over the reserve (8) moves, at most maxCargo (12) at once.
        assertEquals(12, TestHost.count(target, class_1802.field_20412));
        assertTrue(TestHost.until(() -> planted(shed, class_2246.field_10394) == 1 && planted(shed, class_2246.field_10182) == 1, 1000) >= 0);
        assertEquals(0, TestHost.count(saplings, class_2246.field_10182.method_8389()));
        // The shaft: grass and dirt dug out (to the chest), then below the ground a cobblestone wall and a ladder on it.
        assertTrue(TestHost.until(() -> level().method_8320(shaft.method_10087(2)).method_27852(class_2246.field_9983), 1000) >= 0,
                level().method_8320(shaft) + " " + level().method_8320(shaft.method_10087(2)));
        assertTrue(level().method_8320(shaft.method_10087(2).method_10072()).method_27852(class_2246.field_10445));
        // A chest set at the next planned support spot while the digger is on its way stays.
        class_2487 task = EntityData.get(digger);
        assertTrue(TestHost.until(() -> task.method_68083("SmartVillagersShaftAction", 0) == 1, 1000) >= 0);
        class_2338 spot = class_2338.method_10092(task.method_68080("SmartVillagersTarget", 0L));
        chest(spot, new class_1799(class_1802.field_20412, 3));
        assertTrue(TestHost.until(() -> !task.method_10545("SmartVillagersShaftAction"), 200) >= 0);
        assertTrue(level().method_8320(spot).method_27852(class_2246.field_10034), level().method_8320(spot).toString());
        assertEquals(3, TestHost.count(TestHost.container(spot), class_1802.field_20412));
    }

    private static int planted(class_2338 center, net.minecraft.class_2248 plant) {
        int planted = 0;
        for (class_2338 p : class_2338.method_10097(center.method_10069(-12, 0, -12), center.method_10069(12, 0, 12)))
            if (level().method_8320(p).method_27852(plant)) planted++;
        return planted;
    }

    @Test
    void dyingVillagerDropsItsCargo() {
        class_2338 o = TestHost.area();
        class_1646 villager = carrying(o, class_1802.field_20412, 5);
        villager.method_64397(level(), level().method_48963().method_48830(), 100);
        int dropped = 0;
        for (class_1542 drop : level().method_8390(class_1542.class, new class_238(o).method_1014(2),
                drop -> drop.method_6983().method_31574(class_1802.field_20412))) dropped += drop.method_6983().method_7947();
        assertEquals(5, dropped);
    }
}
