/*
 * Declares a villager profession called "rebel" and what it needs, using four deferred registries
 * under the "smartvillagers" namespace: a "rebel_camp" entry in BLOCKS with a matching item, a
 * "rebel" point-of-interest type built from that entry's states, and a "rebel" profession that
 * accepts only that point of interest. The suppliers are lazy, so links between entries are
 * resolved only when the registries call them. register attaches everything to the given bus, and
 * trades gives each of tiers 1 to 5 two entries from ProfessionTrades.REBEL.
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

public final class RebelProfession {
    private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS = DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS = DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    public static final RegistryRef<class_2248> POST = BLOCKS.register("rebel_camp", () -> new class_2248(class_4970.class_2251.method_9637()
            .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("smartvillagers", "rebel_camp")))
            .method_31710(class_3620.field_15996).method_9632(2.5F).method_9626(class_2498.field_11547)));

    /**
     * The supplier calls POST.get(), so the "rebel_camp" entry of BLOCKS must be available when
     * this item is built.
     */
    public static final RegistryRef<class_1792> POST_ITEM = ITEMS.register("rebel_camp", () -> new class_1747(POST.get(),
            new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("smartvillagers", "rebel_camp")))
                    .method_63685()));

    /**
     * Every state returned by POST's method_9595().method_11662() counts as this point of
     * interest, not just one state.
     */
    public static final RegistryRef<class_4158> WORKSTATION = POIS.register("rebel",
            () -> new class_4158(ImmutableSet.copyOf(POST.get().method_9595().method_11662()), 1, 1));

    public static final RegistryRef<class_3852> REBEL = PROFESSIONS.register("rebel",
            () -> new class_3852(
                    class_2561.method_43471("entity.minecraft.villager.smartvillagers.rebel"),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    class_3417.field_20669));

    private RebelProfession() {
    }

    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        bus.addListener(RebelProfession::creative);
        // Trades listen on the global Events.EVENT_BUS, unlike the registries and the creative
        // listener, which use the bus passed in.
        Events.EVENT_BUS.addListener(RebelProfession::trades);
    }

    public static boolean isRebel(class_1646 villager) {
        // Compares the key of the villager's current profession with REBEL's key, so any other
        // profession gives false.
        return villager.method_7231().comp_3521().method_40225(REBEL.getKey());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == class_7706.field_40197) {
            event.accept(POST_ITEM.get());
        }
    }

    public static void trades(VillagerTradesEvent event) {
        if (!event.getType().equals(REBEL.getKey())) {
            return;
        }
        for (int tier = 1; tier <= 5; tier++) {
            for (int slot = 0; slot < 2; slot++) {
                // Flattens tier and slot into 0 to 9, e.g. tier 3, slot 1 gives (3 - 1) * 2 + 1 =
                // 5; each lambda captures its own index.
                int index = (tier - 1) * 2 + slot;
                // A class_1646 trader gets an entry picked by ProfessionTrades.select for that
                // villager; any other trader gets the entry at index.
                event.getTrades().get(tier).add((level, trader, random) -> trader instanceof class_1646 villager
                        ? ProfessionTrades.select(ProfessionTrades.REBEL, index, villager).create()
                        : ProfessionTrades.REBEL.get(index).create());
            }
        }
    }
}
