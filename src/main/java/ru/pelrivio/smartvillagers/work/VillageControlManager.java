/*
 * Opens a chest-style control menu for a bell and applies the player's choices to that bell's
 * VillageConstructionData settings. register() listens for block right-clicks: a server player
 * using the field_5808 hand who passes method_5715 on a field_16332 block gets
 * ConstructionMenu.open, and the event is cancelled. openControlMenu fills a 27-slot
 * ControlContainer with display items. The first take from a button slot is handed to the server
 * executor, which calls choose to change priority, toggle markers, reopen the planner or report
 * professions, and then closes the menu.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9334;

import ru.pelrivio.smartvillagers.BeekeeperProfession;
import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.GuardProfession;
import ru.pelrivio.smartvillagers.MinerProfession;
import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;

public final class VillageControlManager {
    VillageControlManager() {}

    public static void register() {
        VillageControlManager manager = new VillageControlManager();
        // One manager instance serves every event; the event is cancelled only when onBellUse
        // reports that it handled the click.
        Events.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            if (manager.onBellUse(event)) {
                event.setCanceled(true);
            }
        });
    }

    /**
     * Any failed check returns false so the click proceeds untouched; the block lookup runs only
     * for server players on the field_5808 hand who pass method_5715.
     */
    private boolean onBellUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof class_3222 player)
                || event.getHand() != class_1268.field_5808
                || !player.method_5715()
                || !player.method_51469().method_8320(event.getPos()).method_27852(class_2246.field_16332)) {
            return false;
        }

        event.setCancellationResult(class_1269.field_5812);
        ConstructionMenu.open(player, event.getPos());
        return true;
    }

    /**
     * Builds the display from the current settings: the active priority button, and the markers
     * button when markers are on, use field_1060, while the others use field_1068.
     */
    void openControlMenu(class_3222 player, class_2338 bell) {
        VillageConstructionData.VillageSettings settings = VillageConstructionData.get(player.method_51469()).settings(bell);
        ControlContainer container = new ControlContainer(player, bell);

        // Every slot first gets its own filler copy via method_7972, then the buttons at 10,
        // 12–14, 16, 21 and 23 overwrite their slots; these slot numbers must match choose() and
        // method_5434.
        class_1799 filler = button(class_1802.field_8871, "screen.smartvillagers.control.filler", false);
        for (int slot = 0; slot < container.method_5439(); slot++) {
            container.method_5447(slot, filler.method_7972());
        }
        container.method_5447(10, button(class_1802.field_8465, "screen.smartvillagers.planner.title", false));
        container.method_5447(12, button(class_1802.field_8251, "screen.smartvillagers.control.priority.balanced", settings.priority() == VillageConstructionData.VillageSettings.PRIORITY_BALANCED));
        container.method_5447(13, button(class_1802.field_20390, "screen.smartvillagers.control.priority.building", settings.priority() == VillageConstructionData.VillageSettings.PRIORITY_BUILDING));
        container.method_5447(14, button(class_1802.field_8403, "screen.smartvillagers.control.priority.mining", settings.priority() == VillageConstructionData.VillageSettings.PRIORITY_MINING));
        container.method_5447(16, button(class_1802.field_20390, "screen.smartvillagers.planner.title", false));
        container.method_5447(21, button(class_1802.field_8788, settings.markersEnabled() ? "screen.smartvillagers.control.markers.on" : "screen.smartvillagers.control.markers.off", settings.markersEnabled()));
        container.method_5447(23, button(class_1802.field_8529, "screen.smartvillagers.control.professions", false));

        // The factory ignores its third argument and wraps the same container the buttons were
        // placed in.
        player.method_17355(new class_747(
                (containerId, inventory, ignored) -> protectedChestMenu(containerId, inventory, container),
                class_2561.method_43471("screen.smartvillagers.control.title")
        ));
    }

    /**
     * Three-row chest menu over the control container, with two overrides that keep the button
     * items in place.
     */
    private class_1707 protectedChestMenu(int containerId, class_1661 inventory, ControlContainer container) {
        return new class_1707(class_3917.field_17326, containerId, inventory, container, 3) {
            @Override
            public class_1799 method_7601(class_1657 player, int slot) {
                // Always returns the empty stack, so this path moves nothing for any slot.
                return class_1799.field_8037;
            }

            @Override
            public void method_7593(int slot, int button, class_1713 action, class_1657 player) {
                // Clicks of action field_7791 on the container's 27 slots are dropped; clicks on
                // the player's own slots and other actions use the default handling.
                if (action == class_1713.field_7791 && slot >= 0 && slot < container.method_5439()) {
                    return;
                }
                super.method_7593(slot, button, action, player);
            }
        };
    }

    private class_1799 button(class_1792 item, String key, boolean selected) {
        return named(item, class_2561.method_43471(key).method_27692(selected ? class_124.field_1060 : class_124.field_1068));
    }

    private class_1799 named(class_1792 item, class_2561 name) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        return stack;
    }

    /**
     * Acts only if the bell block is still present and the method_10262 distance from the player's
     * position is at most 100.0, the same limit method_5443 uses; otherwise it just closes the
     * menu.
     */
    private void choose(class_3222 player, class_2338 bell, int slot) {
        if (!player.method_51469().method_8320(bell).method_27852(class_2246.field_16332)
                || player.method_24515().method_10262(bell) > 100.0) {
            player.method_7346();
            return;
        }
        VillageConstructionData data = VillageConstructionData.get(player.method_51469());
        VillageConstructionData.VillageSettings settings = data.settings(bell);
        // Slots 10 and 16 return without closing, leaving ConstructionMenu.open to replace the
        // screen.
        if (slot == 10 || slot == 16) {
            ConstructionMenu.open(player, bell);
            return;
        } else if (slot >= 12 && slot <= 14) {
            // Slot 12 falls through to BALANCED; the message key ends in the numeric priority, so
            // slot 14 sends the key ending "priority.2".
            int priority = slot == 13 ? VillageConstructionData.VillageSettings.PRIORITY_BUILDING
                    : slot == 14 ? VillageConstructionData.VillageSettings.PRIORITY_MINING
                    : VillageConstructionData.VillageSettings.PRIORITY_BALANCED;
            data.setPriority(bell, priority);
            player.method_64398(class_2561.method_43471("message.smartvillagers.control.priority." + priority));
        } else if (slot == 21) {
            // settings is the snapshot read before the toggle and still holds the old value, so
            // picking the opposite key names the new state.
            data.setMarkersEnabled(bell, !settings.markersEnabled());
            player.method_64398(class_2561.method_43471(settings.markersEnabled()
                    ? "message.smartvillagers.control.markers.off"
                    : "message.smartvillagers.control.markers.on"));
        } else if (slot == 23) {
            sendProfessionStatus(player, bell);
        }
        // Every path except slots 10 and 16 closes the menu, including slots that match no branch.
        player.method_7346();
    }

    private void sendProfessionStatus(class_3222 player, class_2338 bell) {
        // CivicStatus.send receives the result of its own query, identical to the one below:
        // living villagers within 32 blocks of the bell.
        CivicStatus.send(player, player.method_51469().method_8390(class_1646.class, new class_238(bell).method_1014(32.0), class_1309::method_5805));
        List<class_1646> villagers = player.method_51469().method_8390(class_1646.class,
                new class_238(bell).method_1014(32.0), class_1309::method_5805);
        long builders = villagers.stream().filter(v -> v.method_7231().comp_3521().method_40225(class_3852.field_17061)).count();
        long miners = villagers.stream().filter(v -> MinerProfession.isMiner(v) || v.method_7231().comp_3521().method_40225(class_3852.field_17064)).count();
        long farmers = villagers.stream().filter(v -> v.method_7231().comp_3521().method_40225(class_3852.field_17056)).count();
        long beekeepers = villagers.stream().filter(BeekeeperProfession::isBeekeeper).count();
        long cooks = villagers.stream().filter(CookProfession::isCook).count();
        long guards = villagers.stream().filter(GuardProfession::isGuard).count();
        long rebels = villagers.stream().filter(RebelProfession::isRebel).count();
        // A villager matching several filters is counted in each, so the remainder is clamped at
        // zero; for example, 5 villagers with 6 matches in total give 0. Rebels are subtracted
        // here but reported only in the second message.
        long other = Math.max(0L, villagers.size() - builders - miners - farmers - beekeepers - cooks - guards - rebels);
        player.method_64398(class_2561.method_43469("message.smartvillagers.control.professions",
                villagers.size(), builders, miners, farmers, beekeepers, cooks, guards, other));
        player.method_64398(class_2561.method_43469("message.smartvillagers.rebel.count",
                villagers.stream().filter(RebelProfession::isRebel).count()));
    }

    /**
     * 27-slot inventory for the button items: it refuses insertion and turns the first button
     * removal into a deferred choose call.
     */
    private final class ControlContainer extends class_1277 {
        private final class_3222 owner;
        private final class_2338 bell;
        /**
         * Set on the first button take so later takes in the same menu do nothing; openControlMenu
         * builds a new container each time.
         */
        private boolean handled;

        private ControlContainer(class_3222 owner, class_2338 bell) {
            super(27);
            this.owner = owner;
            this.bell = bell.method_10062();
        }

        @Override
        public boolean method_5437(int slot, class_1799 stack) {
            return false;
        }

        @Override
        public class_1799 method_5434(int slot, int amount) {
            if (!handled && (slot == 10 || slot == 12 || slot == 13 || slot == 14
                    || slot == 16 || slot == 21 || slot == 23)) {
                handled = true;
                // choose is passed to the server's executor from method_8503 rather than being
                // called within this removal.
                owner.method_51469().method_8503().execute(() -> choose(owner, bell, slot));
            }
            // Always returns the empty stack, so no button item leaves the container.
            return class_1799.field_8037;
        }

        @Override
        public boolean method_5443(class_1657 player) {
            // Stays valid only for the owner while alive, with the bell block still present and
            // the method_10262 distance at most 100.0.
            return player == owner && owner.method_5805()
                    && owner.method_51469().method_8320(bell).method_27852(class_2246.field_16332)
                    && owner.method_24515().method_10262(bell) <= 100.0;
        }
    }
}
