// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** EntityType: id, size and a factory that builds the entity in a world. */
public final class class_1299<T extends class_1297> {
    private static final Map<String, class_1299<?>> BY_ID = new LinkedHashMap<>();

    public static final class_1299<class_1646> field_6077 = register("villager", class_1646::new, 0.6F, 1.95F); // VILLAGER
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6F, 1.8F); // PLAYER
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25F, 0.25F); // ITEM
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6F, 1.95F); // ZOMBIE
    public static final class_1299<class_1604> field_6105 = register("pillager", class_1604::new, 0.6F, 1.95F); // PILLAGER
    public static final class_1299<class_1536> field_6103 = register("fishing_bobber", class_1536::new, 0.25F, 0.25F); // FISHING_BOBBER

    /** Builds an entity of a type in a world. */
    public interface class_4049<T extends class_1297> { // EntityFactory
        T create(class_1299<T> type, class_1937 world);
    }

    private final String id;
    private final class_4049<T> factory;
    private final float width;
    private final float height;

    private class_1299(String id, class_4049<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends class_1297> class_1299<T> register(String id, class_4049<T> factory, float width, float height) {
        class_1299<T> type = new class_1299<>(id, factory, width, height);
        BY_ID.put(id, type);
        return type;
    }

    /** A new entity of this type in the world, or null for types that cannot be built this way (players). */
    public T method_5883(class_1937 world) { // create
        return factory == null ? null : factory.create(this, world);
    }

    public float method_17685() { return width; } // getWidth

    public float method_18388() { return height; } // getHeight

    public String method_5882() { return "entity.minecraft." + id; } // getTranslationKey

    public class_2561 method_5897() { return class_2561.method_43471(method_5882()); } // getName

    /** The registry id, e.g. minecraft:villager. */
    public static class_2960 method_5890(class_1299<?> type) { return class_2960.method_60655("minecraft", type.id); } // getId

    /** The type with this id ("villager" or "minecraft:villager"). */
    public static Optional<class_1299<?>> method_5898(String id) { // get
        String path = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
        return Optional.ofNullable(BY_ID.get(path));
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
