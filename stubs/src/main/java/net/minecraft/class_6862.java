// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TagKey: a named set of registry ids. Members come from the vanilla tags defined in code
 * (class_3481, class_3489, class_3486) plus every data/<ns>/tags/<registry>/<name>.json on the
 * class path; "#ns:name" entries pull in another tag. Keys are interned.
 */
public final class class_6862<T> {
    private record Name(class_2960 registry, class_2960 id) {
    }

    private static final Map<Name, class_6862<?>> INSTANCES = new ConcurrentHashMap<>();
    /** Members defined in code, by tag, in definition order. */
    private static final Map<Name, List<String>> DEFINED = new ConcurrentHashMap<>();
    /** Resolved member ids, filled on first use. */
    private static final Map<Name, Set<class_2960>> RESOLVED = new ConcurrentHashMap<>();
    private static volatile boolean vanillaLoaded;

    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    // of(registry key, tag id)
    @SuppressWarnings("unchecked")
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return (class_6862<T>) INSTANCES.computeIfAbsent(new Name(registry.method_29177(), id),
                name -> new class_6862<>(registry, id));
    }

    public class_5321<? extends class_2378<T>> registry() {
        return registry;
    }

    public class_2960 id() {
        return id;
    }

    /** Defines the members of a vanilla tag in code: ids, or "#ns:name" for another tag of the same registry. */
    public static <T> class_6862<T> define(class_5321<? extends class_2378<T>> registry, String name, String... members) {
        class_6862<T> tag = method_40092(registry, class_2960.method_60654(name));
        DEFINED.put(new Name(registry.method_29177(), tag.id), List.of(members));
        RESOLVED.clear();
        return tag;
    }

    /** Whether the id is a member of this tag. */
    public boolean containsId(class_2960 member) {
        return member != null && ids().contains(member);
    }

    /** Whether the registered value is a member of this tag (false for values not in the registry). */
    @SuppressWarnings("unchecked")
    public boolean contains(T value) {
        if (value == null) {
            return false;
        }
        Object found = class_7923.field_41167.method_63535(registry.method_29177());
        if (!(found instanceof class_2378.Simple<?> simple)) {
            return false;
        }
        return containsId(((class_2378.Simple<T>) simple).idOrNull(value));
    }

    /** The member ids of this tag. */
    public Set<class_2960> ids() {
        loadVanilla();
        Name name = new Name(registry.method_29177(), id);
        Set<class_2960> ids = RESOLVED.get(name);
        if (ids == null) {
            ids = Collections.unmodifiableSet(resolve(name, new HashSet<>()));
            RESOLVED.put(name, ids);
        }
        return ids;
    }

    private static void loadVanilla() {
        if (vanillaLoaded) {
            return;
        }
        vanillaLoaded = true;
        for (String holder : new String[] {"net.minecraft.class_3481", "net.minecraft.class_3489", "net.minecraft.class_3486"}) {
            try {
                Class.forName(holder, true, class_6862.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Set<class_2960> resolve(Name name, Set<Name> visiting) {
        Set<class_2960> result = new LinkedHashSet<>();
        if (!visiting.add(name)) {
            return result;
        }
        List<String> entries = new ArrayList<>();
        boolean replaced = false;
        List<String> fromFiles = new ArrayList<>();
        for (JsonObject file : files(name)) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) {
                replaced = true;
            }
            JsonArray values = file.has("values") ? file.getAsJsonArray("values") : new JsonArray();
            for (JsonElement value : values) {
                fromFiles.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
            }
        }
        if (!replaced) {
            entries.addAll(DEFINED.getOrDefault(name, List.of()));
        }
        entries.addAll(fromFiles);
        for (String entry : entries) {
            if (entry.startsWith("#")) {
                result.addAll(resolve(new Name(name.registry(), class_2960.method_60654(entry.substring(1))), visiting));
            } else {
                result.add(class_2960.method_60654(entry));
            }
        }
        visiting.remove(name);
        return result;
    }

    /** Every tag file for this tag on the class path. */
    private static List<JsonObject> files(Name name) {
        class_2960 registry = name.registry();
        String dir = registry.method_12836().equals(class_2960.DEFAULT_NAMESPACE)
                ? registry.method_12832() : registry.method_12836() + "/" + registry.method_12832();
        String path = "data/" + name.id().method_12836() + "/tags/" + dir + "/" + name.id().method_12832() + ".json";
        List<JsonObject> result = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = class_6862.class.getClassLoader();
            }
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    result.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read tag file " + path, e);
        }
        return result;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.method_29177() + " / " + id + "]";
    }
}
