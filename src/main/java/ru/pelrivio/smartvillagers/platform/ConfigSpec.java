/*
 * Declares typed, range-checked config values through a Builder and syncs them with a JSON file.
 * The Builder gives each value a dotted key from the current push path and attaches the most
 * recent comment; build hands both maps to the spec. load reads known keys from the file and
 * validates them. It then writes every value back with its current setting, plus a _comments
 * object, so missing entries get defaults and unrecognized keys stay in the file.
 */
package ru.pelrivio.smartvillagers.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private final Map<String, String> comments;
    private ConfigSpec(Map<String, ConfigValue<?>> values, Map<String, String> comments) { this.values = values; this.comments = comments; }

    public void load(Path path) {
        try {
            // A missing file starts from an empty object, so the first load writes all defaults.
            JsonObject root = Files.exists(path) ? JsonParser.parseString(Files.readString(path)).getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
                ConfigValue<?> v = e.getValue();
                // A value from the file replaces the default only if it passes the range check.
                // Otherwise set throws and load fails with IllegalStateException naming the path.
                if (root.has(e.getKey())) v.read(root.get(e.getKey()));
                // Each key is written back even when it was absent, so a successful load leaves
                // every declared key in the file at its current value.
                root.add(e.getKey(), new Gson().toJsonTree(v.get()));
            }
            // Comments are regenerated on each load, replacing any _comments object already in the
            // file.
            JsonObject help = new JsonObject(); comments.forEach(help::addProperty); root.add("_comments", help);
            // path.getParent() must be non-null, so the path needs a parent directory.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception x) { throw new IllegalStateException("Invalid Smart Villagers configuration: " + path, x); }
    }

    public static class ConfigValue<T> {
        protected T value; private final Predicate<T> valid;
        ConfigValue(T value, Predicate<T> valid) { this.value = value; this.valid = valid; }
        public T get() { return value; }
        public void set(T value) { if (!valid.test(value)) throw new IllegalArgumentException("Configuration value outside range: " + value); this.value = value; }
        /**
         * The converter is picked from the current value's runtime type. An IntValue reads through
         * getAsInt; any type other than Boolean, Integer or Double reads through getAsString.
         */
        void read(JsonElement e) { Object converted = value instanceof Boolean ? e.getAsBoolean() : value instanceof Integer ? e.getAsInt() : value instanceof Double ? e.getAsDouble() : e.getAsString(); set((T) converted); }
    }
    public static final class BooleanValue extends ConfigValue<Boolean> { BooleanValue(boolean value) { super(value, x -> true); } }
    /**
     * Bounds are inclusive: with min 1 and max 10, both 1 and 10 pass, and 11 throws in set.
     */
    public static final class IntValue extends ConfigValue<Integer> { IntValue(int value, int min, int max) { super(value, x -> x >= min && x <= max); } }
    /**
     * NaN and infinities fail before the bounds are checked. Only set validates; the default
     * passed to the constructor is stored unchecked.
     */
    public static final class DoubleValue extends ConfigValue<Double> { DoubleValue(double value, double min, double max) { super(value, x -> Double.isFinite(x) && x >= min && x <= max); } }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        /**
         * path holds the pushed section names, and comment is pending text for the next defined
         * value.
         */
        private final List<String> path = new ArrayList<>(); private String comment = "";
        public Builder comment(String... text) { comment = String.join(" ", text); return this; }
        public Builder push(String name) { path.add(name); return this; }
        /**
         * Must follow a matching push; on an empty path, remove(-1) throws
         * IndexOutOfBoundsException.
         */
        public Builder pop() { path.remove(path.size() - 1); return this; }
        /**
         * After push("a").push("b"), define("c", ...) registers key a.b.c. The pending comment is
         * then cleared, so the next value gets an empty one unless comment is called again. A
         * duplicate key replaces the earlier value but keeps its first position in the map.
         */
        private <T extends ConfigValue<?>> T add(String key, T value) { String name=String.join(".", path)+(path.isEmpty()?"":".")+key; values.put(name,value); comments.put(name,comment); comment=""; return value; }
        public BooleanValue define(String key, boolean value) { return add(key, new BooleanValue(value)); }
        public IntValue defineInRange(String key, int value, int min, int max) { return add(key, new IntValue(value,min,max)); }
        public DoubleValue defineInRange(String key, double value, double min, double max) { return add(key, new DoubleValue(value,min,max)); }
        /**
         * The spec shares the Builder's maps, so values defined after build also appear in the
         * built spec.
         */
        public ConfigSpec build() { return new ConfigSpec(values, comments); }
    }
}
