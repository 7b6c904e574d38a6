/*
 * Registers a mining controller block and its item, and adds the item to one creative tab. Using
 * the placed block opens the mining controls through MiningControls.open. Unlike the profession
 * classes, it registers no point of interest, profession or trades. Both interaction overrides end
 * in the private open helper, and only a server-side player gets through it to MiningControls.
 * register must run during setup for the block, item and tab listener to exist.
 */
package ru.pelrivio.smartvillagers;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3620;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import ru.pelrivio.smartvillagers.platform.BuildCreativeModeTabContentsEvent;
import ru.pelrivio.smartvillagers.platform.DeferredRegistry;
import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.RegistryRef;
import ru.pelrivio.smartvillagers.work.MiningControls;

public final class MiningController {
    private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, "smartvillagers");

    public static final RegistryRef<class_2248> BLOCK = BLOCKS.register("mining_controller",
            () -> new ControllerBlock(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(
                            "smartvillagers", "mining_controller")))
                    .method_31710(class_3620.field_15996)
                    .method_9632(2.5f)
                    .method_9626(class_2498.field_11547)));
    /**
     * The item wraps BLOCK.get(), so it relies on the block entry being available when this
     * supplier runs.
     */
    public static final RegistryRef<class_1792> ITEM = ITEMS.register("mining_controller",
            () -> new class_1747(BLOCK.get(), new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(
                            "smartvillagers", "mining_controller")))
                    .method_63685()));

    private MiningController() {}

    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        bus.addListener(MiningController::creative);
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key is identical to class_7706.field_40197 receives the controller
        // item.
        if (event.getTabKey() == class_7706.field_40197) event.accept(ITEM.get());
    }

    /**
     * Block whose two interaction overrides both lead to the mining controls, with no other
     * behaviour added.
     */
    private static final class ControllerBlock extends class_2248 {
        ControllerBlock(class_4970.class_2251 properties) { super(properties); }

        @Override
        protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult) {
            // Use without an item goes straight to open, with no hand or sneak checks.
            return open(level, pos, player);
        }

        @Override
        protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hitResult) {
            // Use with an item in hand only continues for class_1268.field_5808; any other hand
            // returns field_5811 without opening the controls.
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            // Sneaking with a block item lets the player place it instead of opening the controls.
            if (player.method_5715() && stack.method_7909() instanceof class_1747) return class_1269.field_5811;
            // Sneaking with an item that is not a class_1747 still opens the controls, because
            // only class_1747 items are excluded above.
            return open(level, pos, player);
        }

        private class_1269 open(class_1937 level, class_2338 pos, class_1657 player) {
            // Only a class_3222 player reaches MiningControls.open. Its boolean result selects
            // field_21466 when true and field_5814 when false.
            if (player instanceof class_3222 serverPlayer) {
                return MiningControls.open(serverPlayer, pos) ? class_1269.field_21466 : class_1269.field_5814;
            }
            // Any player that is not a class_3222 gets field_5812 without anything being opened.
            return class_1269.field_5812;
        }
    }
}
