// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * GenericContainerScreenHandler: a chest-like screen of 1 to 6 rows of nine container slots,
 * followed by the player's 27 main slots and 9 hotbar slots.
 */
public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        if (rows < 1 || rows > 6) throw new IllegalArgumentException("Rows must be 1..6: " + rows);
        if (inventory.method_5439() < rows * 9) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + rows * 9);
        }
        this.inventory = inventory;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new class_1735(inventory, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int top = (rows - 4) * 18 + 103;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new class_1735(playerInventory, column, 8 + column * 18, top + 58));
        }
    }

    /** A 9xN screen (1 to 6 rows) with the matching handler type. */
    public static class_1707 create(int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        class_3917<class_1707> type = switch (rows) {
            case 1 -> class_3917.GENERIC_9X1;
            case 2 -> class_3917.GENERIC_9X2;
            case 3 -> class_3917.field_17326;
            case 4 -> class_3917.field_18666;
            case 5 -> class_3917.GENERIC_9X5;
            case 6 -> class_3917.field_17327;
            default -> throw new IllegalArgumentException("Rows must be 1..6: " + rows);
        };
        return new class_1707(type, syncId, playerInventory, inventory, rows);
    }

    public class_1263 getInventory() {
        return inventory;
    }

    public int getRows() {
        return rows;
    }

    @Override
    public boolean method_7597(class_1657 player) { // canUse
        return inventory.method_5443(player);
    }

    /** quickMove: container slots go to the player's inventory (last slots first), player slots into the container. */
    @Override
    public class_1799 method_7601(class_1657 player, int index) { // quickMove
        class_1735 slot = getSlot(index);
        if (!slot.hasStack()) return class_1799.field_8037;
        class_1799 stack = slot.getStack();
        class_1799 original = stack.method_7972();
        int containerSlots = rows * 9;
        if (index < containerSlots) {
            if (!insertItem(stack, containerSlots, getSlots().size(), true)) return class_1799.field_8037;
        } else if (!insertItem(stack, 0, containerSlots, false)) {
            return class_1799.field_8037;
        }
        if (stack.method_7960()) slot.setStack(class_1799.field_8037);
        else slot.markDirty();
        return original;
    }
}
