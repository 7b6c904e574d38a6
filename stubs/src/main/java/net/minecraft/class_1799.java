// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/** ItemStack: an item, a count and the component values set on top of the item's defaults. */
public final class class_1799 {
    // EMPTY
    public static final class_1799 field_8037 = new class_1799();

    /** An item id that must name a registered item other than air. */
    private static final Codec<class_1792> ITEM_CODEC = Codec.STRING.comapFlatMap(class_1799::parseItem,
            item -> String.valueOf(item.getId()));

    // CODEC: {id, count (default 1), components}; fails on air and on counts outside 1..99
    public static final Codec<class_1799> field_24671 = RecordCodecBuilder.<class_1799>create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(class_1799::method_7909),
            Codec.INT.optionalFieldOf("count", 1).forGetter(class_1799::method_7947),
            class_9326.CODEC.optionalFieldOf("components", class_9326.EMPTY).forGetter(class_1799::method_57380)
    ).apply(i, class_1799::new)).comapFlatMap(class_1799::validate, stack -> stack);

    // OPTIONAL_CODEC: as CODEC, but the empty stack is saved as an empty map and read back from one
    public static final Codec<class_1799> field_49266 = RecordCodecBuilder.<class_1799>create(i -> i.group(
            ITEM_CODEC.optionalFieldOf("id").forGetter(stack -> stack.method_7960() ? Optional.empty()
                    : Optional.of(stack.method_7909())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(stack -> stack.method_7960() ? 1 : stack.method_7947()),
            class_9326.CODEC.optionalFieldOf("components", class_9326.EMPTY).forGetter(class_1799::method_57380)
    ).apply(i, (item, count, changes) -> item.map(value -> new class_1799(value, count, changes))
            .orElse(field_8037))).comapFlatMap(stack -> stack.method_7960() ? DataResult.success(stack)
            : validate(stack), stack -> stack);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> changes = new LinkedHashMap<>();

    private class_1799() {
        this.item = null;
        this.count = 0;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    private class_1799(class_1792 item, int count, class_9326 changes) {
        this(item, count);
        for (Map.Entry<class_9331<?>, Object> entry : changes.values().entrySet()) setRaw(entry.getKey(), entry.getValue());
    }

    private static DataResult<class_1792> parseItem(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        class_1792 item = class_1792.byId(parsed);
        if (item == null) return DataResult.error(() -> "Unknown item: " + id);
        if (item == class_1802.field_8162) return DataResult.error(() -> "Item must not be minecraft:air");
        return DataResult.success(item);
    }

    private static DataResult<class_1799> validate(class_1799 stack) {
        if (stack.method_7960()) return DataResult.error(() -> "Item must not be minecraft:air");
        if (stack.count < 1 || stack.count > 99) {
            return DataResult.error(() -> "Item stack count must be within 1..99: " + stack.count);
        }
        return DataResult.success(stack);
    }

    // ---- item and count ----

    public boolean method_7960() { // isEmpty
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() { // getItem
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 item) { // isOf
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) { // isIn
        return tag.contains(method_7909());
    }

    public int method_7947() { // getCount
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) { // setCount
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) { // increment
        method_7939(this.count + amount);
    }

    public void method_7934(int amount) { // decrement
        method_7933(-amount);
    }

    public int method_7914() { // getMaxCount
        return method_7909().getMaxCount();
    }

    public boolean method_7946() { // isStackable
        return method_7914() > 1 && (!method_7963() || !method_7986());
    }

    /** split: takes up to amount off this stack into a new one. */
    public class_1799 method_7971(int amount) { // split
        int taken = Math.min(amount, method_7947());
        class_1799 result = method_46651(taken);
        method_7934(taken);
        return result;
    }

    public class_1799 method_7972() { // copy
        if (method_7960()) return field_8037;
        return method_46651(count);
    }

    public class_1799 method_46651(int count) { // copyWithCount
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.changes.putAll(changes);
        return copy;
    }

    // ---- durability ----

    public int method_7936() { // getMaxDamage
        return method_7909().getMaxDamage();
    }

    public boolean method_7963() { // isDamageable
        return method_7936() > 0;
    }

    public int method_7919() { // getDamage
        Integer damage = (Integer) changes.get(class_9334.DAMAGE);
        return damage == null ? 0 : Math.max(0, Math.min(damage, method_7936()));
    }

    public void method_7974(int damage) { // setDamage
        method_57379(class_9334.DAMAGE, Math.max(0, Math.min(damage, method_7936())));
    }

    public boolean method_7986() { // isDamaged
        return method_7963() && method_7919() > 0;
    }

    /** damage: wears the item by amount (not for creative players); a worn-out item loses one count. */
    public void method_7956(int amount, class_3218 world, class_3222 player, Consumer<class_1792> breakCallback) {
        if (!method_7963() || amount <= 0) return;
        if (player != null && player.method_31549().field_7477) return;
        int damage = method_7919() + amount;
        method_7974(damage);
        if (damage >= method_7936()) {
            class_1792 broken = method_7909();
            method_7934(1);
            breakCallback.accept(broken);
        }
    }

    // ---- tools ----

    public float method_7924(class_2680 state) { // getMiningSpeedMultiplier
        return method_7909().getMiningSpeed(state);
    }

    public boolean method_7951(class_2680 state) { // isSuitableFor
        return method_7909().isCorrectForDrops(state);
    }

    // ---- components ----

    /** getComponents: the item's defaults merged with this stack's changes. */
    public class_9323 method_57353() { // getComponents
        Map<class_9331<?>, Object> merged = new LinkedHashMap<>();
        if (method_7963()) merged.put(class_9334.DAMAGE, 0);
        merged.putAll(changes);
        return new class_9323(merged);
    }

    public class_9326 method_57380() { // getComponentChanges
        return changes.isEmpty() ? class_9326.EMPTY : new class_9326(changes);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        Object value = changes.get(type);
        if (value == null && type == class_9334.DAMAGE && method_7963()) value = 0;
        return (T) value;
    }

    public <T> T method_58695(class_9331<? extends T> type, T fallback) { // getOrDefault
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** set: stores the value (null removes it) and returns the previous value. */
    public <T> T method_57379(class_9331<T> type, T value) { // set
        T previous = get(type);
        setRaw(type, value);
        return previous;
    }

    private void setRaw(class_9331<?> type, Object value) {
        if (this == field_8037) return;
        // A value equal to the item's default is not kept as a change.
        if (value == null || type == class_9334.DAMAGE && Integer.valueOf(0).equals(value)) changes.remove(type);
        else changes.put(type, value);
    }

    /** getName: the custom name, else a written book's title, else the item's name. */
    public class_2561 method_7964() { // getName
        class_2561 custom = get(class_9334.field_49631);
        if (custom != null) return custom;
        class_9302 book = get(class_9334.field_49606);
        if (book != null && !book.title().raw().isBlank()) return class_2561.method_43470(book.title().raw());
        return method_7909().getName();
    }

    // ---- comparisons ----

    public static boolean method_31577(class_1799 left, class_1799 right) { // areItemsAndComponentsEqual
        if (!left.method_31574(right.method_7909())) return false;
        if (left.method_7960() && right.method_7960()) return true;
        return left.changes.equals(right.changes);
    }

    public static boolean method_7973(class_1799 left, class_1799 right) { // areEqual
        if (left == right) return true;
        return left.method_7947() == right.method_7947() && method_31577(left, right);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
