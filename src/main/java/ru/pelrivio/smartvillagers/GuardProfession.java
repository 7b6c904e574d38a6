/*
 * Registers a guard villager profession: a guard post block, its item, a point-of-interest type
 * covering every state of that block, and a profession tied to that point of interest. It then
 * hooks in a creative-tab entry and the guard's trades. Each public reference is filled by a
 * supplier, and the suppliers read one another: the item and the point of interest call
 * POST.get(), and the profession's predicates read WORKSTATION.getKey(). register has to run
 * during setup to attach the four deferred registries and both listeners. isGuard and trades
 * compare against the keys those registries hand out.
 */
package ru.pelrivio.smartvillagers;

import com.google.common.collect.ImmutableSet;

import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3620;
import net.minecraft.class_3852;
import net.minecraft.class_4158;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import ru.pelrivio.smartvillagers.platform.BuildCreativeModeTabContentsEvent;
import ru.pelrivio.smartvillagers.platform.DeferredRegistry;
import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.RegistryRef;
import ru.pelrivio.smartvillagers.platform.VillagerTradesEvent;

public final class GuardProfession {
    private static final DeferredRegistry<class_2248> BLOCKS =
            DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS =
            DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS =
            DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS =
            DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    /**
     * The supplier also sets the block's registry key by hand to smartvillagers:guard_post,
     * matching the name passed to register.
     */
    public static final RegistryRef<class_2248> POST = BLOCKS.register("guard_post",
            () -> new class_2248(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("smartvillagers", "guard_post")))
                    .method_31710(class_3620.field_15996)
                    .method_9632(2.5F)
                    .method_9626(class_2498.field_11547)));
    public static final RegistryRef<class_1792> POST_ITEM = ITEMS.register("guard_post",
            () -> new class_1747(POST.get(), new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("smartvillagers", "guard_post")))
                    .method_63685()));

    /**
     * The point-of-interest type copies every state the guard post can have, so any variant of the
     * placed block counts as the workstation.
     */
    public static final RegistryRef<class_4158> WORKSTATION = POIS.register("guard",
            () -> new class_4158(ImmutableSet.copyOf(POST.get().method_9595().method_11662()), 1, 1));
    /**
     * Both predicates accept only the guard's own point-of-interest entry, matched by key, and the
     * two sets after them are left empty.
     */
    public static final RegistryRef<class_3852> GUARD = PROFESSIONS.register("guard",
            () -> new class_3852(class_2561.method_43471("entity.minecraft.villager.smartvillagers.guard"),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    class_3417.field_20669));

    private GuardProfession() {}

    /**
     * The registries are attached in the order block, item, point of interest, profession, which
     * is the order in which their suppliers read one another. The trade listener goes on the
     * shared Events.EVENT_BUS, while the creative-tab listener goes on the bus passed in.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        Events.EVENT_BUS.addListener(GuardProfession::trades);
        bus.addListener(GuardProfession::creative);
    }

    /**
     * Reads the profession entry from the villager's data and checks it against the registered
     * guard key, so any other profession gives false.
     */
    public static boolean isGuard(class_1646 villager) {
        return villager.method_7231().comp_3521().method_40225(GUARD.getKey());
    }

    /**
     * Adds the guard post item only when the tab key is identical to class_7706.field_40197;
     * events for other tabs add nothing.
     */
    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == class_7706.field_40197) {
            event.accept(POST_ITEM.get());
        }
    }

    public static void trades(VillagerTradesEvent event) {
        // Events for other professions leave their trade lists untouched.
        if (!event.getType().equals(GUARD.getKey())) return;
        // Two trades per villager level, indexed across all five levels.
        for (int level = 1; level <= 5; level++) for (int index = 0; index < 2; index++) {
            // Maps each slot to a flat position 0 to 9 in ProfessionTrades.GUARD; for example,
            // level 3 with index 1 gives (3 - 1) * 2 + 1 = 5.
            int selected = (level - 1) * 2 + index;
            // The offer is worked out each time the factory runs, not once here. A villager trader
            // goes through ProfessionTrades.select with the flat position, while any other trader
            // falls back to the fixed entry at that position. Either way, create() builds a fresh
            // offer.
            event.getTrades().get(level).add((serverLevel, trader, random) ->
                    trader instanceof class_1646 villager
                            ? ProfessionTrades.select(ProfessionTrades.GUARD, selected, villager).create()
                            : ProfessionTrades.GUARD.get(selected).create());
        }
    }
}
