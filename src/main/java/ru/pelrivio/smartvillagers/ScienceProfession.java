/*
 * Sets up the scientist villager profession through four deferred registries: two BLOCKS entries,
 * each with a matching item, a workstation built from the lab table, and the profession bound to
 * that workstation. register attaches the registries and two listeners. The trade listener later
 * fills the scientist's five tiers from the fixed TRADES list, and the creative listener adds both
 * items to one tab. isScientist lets other code test a villager against the profession's registry
 * key.
 */
package ru.pelrivio.smartvillagers;

import com.google.common.collect.ImmutableSet;

import java.util.List;

import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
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

public final class ScienceProfession {
	private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, SmartVillagersMod.MOD_ID);
	private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, SmartVillagersMod.MOD_ID);
	private static final DeferredRegistry<class_4158> POIS = DeferredRegistry.create(class_7924.field_41212, SmartVillagersMod.MOD_ID);
	private static final DeferredRegistry<class_3852> PROFESSIONS = DeferredRegistry.create(class_7924.field_41234, SmartVillagersMod.MOD_ID);
	/**
	 * Both BLOCKS entries use identical settings. The id given to method_60655 repeats the name
	 * passed to register, and the key built from it goes to method_63500.
	 */
	public static final RegistryRef<class_2248> LAB_TABLE = BLOCKS.register("lab_table", () -> new class_2248(class_4970.class_2251.method_9637().method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(SmartVillagersMod.MOD_ID, "lab_table"))).method_31710(class_3620.field_15996).method_9632(2.5F).method_9626(class_2498.field_11547).method_22488()));
	/**
	 * Its supplier reads LAB_TABLE.get(), so it depends on the BLOCKS entry already existing when
	 * ITEMS runs its suppliers.
	 */
	public static final RegistryRef<class_1792> LAB_TABLE_ITEM = ITEMS.register("lab_table", () -> new class_1747(LAB_TABLE.get(), new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(SmartVillagersMod.MOD_ID, "lab_table"))).method_63685()));
	public static final RegistryRef<class_2248> TEST_SUBJECT = BLOCKS.register("test_subject", () -> new class_2248(class_4970.class_2251.method_9637().method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(SmartVillagersMod.MOD_ID, "test_subject"))).method_31710(class_3620.field_15996).method_9632(2.5F).method_9626(class_2498.field_11547).method_22488()));
	public static final RegistryRef<class_1792> TEST_SUBJECT_ITEM = ITEMS.register("test_subject", () -> new class_1747(TEST_SUBJECT.get(), new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(SmartVillagersMod.MOD_ID, "test_subject"))).method_63685()));
	/**
	 * Built from the collection returned by LAB_TABLE.get().method_9595().method_11662(), copied
	 * into an ImmutableSet, so it also needs BLOCKS ready first.
	 */
	public static final RegistryRef<class_4158> WORKSTATION = POIS.register("scientist", () -> new class_4158(ImmutableSet.copyOf(LAB_TABLE.get().method_9595().method_11662()), 1, 1));
	/**
	 * Both predicates match a holder only by WORKSTATION's key. The two extra sets are empty.
	 */
	public static final RegistryRef<class_3852> SCIENTIST = PROFESSIONS.register("scientist", () -> new class_3852(class_2561.method_43471("entity.minecraft.villager.smartvillagers.scientist"), poi -> poi.method_40225(WORKSTATION.getKey()), poi -> poi.method_40225(WORKSTATION.getKey()), ImmutableSet.of(), ImmutableSet.of(), class_3417.field_20672));
	/**
	 * Order carries meaning because trades() reads entries by index, two per tier: entries 0 and 1
	 * go to tier 1, and entries 8 and 9 go to tier 5. The list must keep at least ten entries, or
	 * TRADES.get throws when a listing runs.
	 */
	public static final List<ProfessionTrades.Trade> TRADES = List.of(
		new ProfessionTrades.Trade(class_1802.field_8317, 24, class_1802.field_8687, 1, 16, 2),
		new ProfessionTrades.Trade(class_1802.field_8687, 1, class_1802.field_8469, 4, 16, 2),
		new ProfessionTrades.Trade(class_1802.field_8479, 20, class_1802.field_8687, 1, 12, 5),
		new ProfessionTrades.Trade(class_1802.field_8687, 2, class_1802.field_8324, 8, 12, 5),
		new ProfessionTrades.Trade(class_1802.field_8725, 16, class_1802.field_8687, 1, 12, 10),
		new ProfessionTrades.Trade(class_1802.field_8687, 4, class_1802.field_8777, 2, 8, 10),
		new ProfessionTrades.Trade(class_1802.field_8687, 5, class_1802.field_8601, 4, 8, 15),
		new ProfessionTrades.Trade(class_1802.field_8687, 6, class_1802.field_8740, 1, 8, 15),
		new ProfessionTrades.Trade(class_1802.field_8687, 8, class_1802.field_8287, 2, 4, 30),
		new ProfessionTrades.Trade(class_1802.field_8687, 10, class_1802.field_8634, 1, 4, 30)
	);
	private ScienceProfession() {
	}

	/**
	 * BLOCKS is attached before ITEMS and POIS, whose suppliers read LAB_TABLE. PROFESSIONS comes
	 * last, since its supplier reads WORKSTATION's key. The trade listener goes on the global
	 * Events.EVENT_BUS, while the creative listener goes on the bus passed in.
	 */
	public static void register(EventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		POIS.register(bus);
		PROFESSIONS.register(bus);
		Events.EVENT_BUS.addListener(ScienceProfession::trades);
		bus.addListener(ScienceProfession::creative);
	}

	/**
	 * Compares by registry key through method_40225, not by object identity.
	 */
	public static boolean isScientist(class_1646 villager) {
		return villager.method_7231().comp_3521().method_40225(SCIENTIST.getKey());
	}

	private static void creative(BuildCreativeModeTabContentsEvent event) {
		// == matches only the exact class_7706.field_40197 key instance.
		if (event.getTabKey() == class_7706.field_40197) {
			event.accept(LAB_TABLE_ITEM.get());
			event.accept(TEST_SUBJECT_ITEM.get());
		}
	}

	public static void trades(VillagerTradesEvent event) {
		// Every other profession's trade lists are left untouched.
		if (!event.getType().equals(SCIENTIST.getKey())) {
			return;
		}
		// Two trades per tier, taken in order from TRADES
		for (int tier = 1; tier <= 5; tier++) {
			for (int slot = 0; slot < 2; slot++) {
				// For example, tier 3 slot 1 gives (3 - 1) * 2 + 1 = 5, the sixth entry.
				int index = (tier - 1) * 2 + slot;
				// index is a fresh local on each pass, so each lambda keeps its own entry. It
				// calls create() anew whenever the listing is used, ignoring level, trader and
				// random.
				event.getTrades().get(tier).add((level, trader, random) -> TRADES.get(index).create());
			}
		}
	}
}
