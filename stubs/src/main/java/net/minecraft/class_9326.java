// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** ComponentChanges: the component values a stack sets on top of its item's defaults. */
public final class class_9326 {
    public static final class_9326 EMPTY = new class_9326(Map.of());

    /** Saved as a map keyed by component id, one optional entry per known component type. */
    public static final Codec<class_9326> CODEC = RecordCodecBuilder.create(i -> i.group(
            entry(class_9334.field_49631),
            entry(class_9334.field_49632),
            entry(class_9334.field_49628),
            entry(class_9334.field_49606),
            entry(class_9334.DAMAGE)
    ).apply(i, (name, lore, data, book, damage) -> {
        // Only these five types are read and written, so any other component id in saved data is
        // dropped here, while the game's codec covers every registered type.
        Map<class_9331<?>, Object> values = new LinkedHashMap<>();
        name.ifPresent(value -> values.put(class_9334.field_49631, value));
        lore.ifPresent(value -> values.put(class_9334.field_49632, value));
        data.ifPresent(value -> values.put(class_9334.field_49628, value));
        book.ifPresent(value -> values.put(class_9334.field_49606, value));
        damage.ifPresent(value -> values.put(class_9334.DAMAGE, value));
        return new class_9326(values);
    }));

    /**
     * Only set values are kept here, whereas the game's component changes can also mark a default
     * component as removed.
     */
    private final Map<class_9331<?>, Object> values;

    public class_9326(Map<class_9331<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    private static <T> RecordCodecBuilder<class_9326, Optional<T>> entry(class_9331<T> type) {
        return type.getCodec().optionalFieldOf(type.getId()).forGetter(changes -> Optional.ofNullable(changes.get(type)));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        return (T) values.get(type);
    }

    public Map<class_9331<?>, Object> values() {
        return values;
    }

    public boolean method_57848() { // isEmpty
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9326 changes && values.equals(changes.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return new class_9323(values).toString();
    }
}
