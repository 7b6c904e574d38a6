// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** Identifier: a namespace and a path, written "namespace:path"; the namespace defaults to minecraft. */
public final class class_2960 implements Comparable<class_2960> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    // CODEC: a string "ns:path"
    public static final Codec<class_2960> field_25139 = Codec.STRING.comapFlatMap(class_2960::validate,
            class_2960::toString);

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    // of(namespace, path); throws on characters Minecraft does not allow
    public static class_2960 method_60655(String namespace, String path) {
        if (!validNamespace(namespace)) {
            // In this stub a disallowed namespace or path throws IllegalArgumentException, while
            // Minecraft throws its own InvalidIdentifierException, so code that catches only
            // IllegalArgumentException will not catch the game's exception.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!validPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    // of("ns:path"), or "path" in the minecraft namespace; throws when invalid
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return method_60655(DEFAULT_NAMESPACE, id);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return method_60655(namespace, id.substring(colon + 1));
    }

    // ofVanilla(path)
    public static class_2960 method_60656(String path) {
        return method_60655(DEFAULT_NAMESPACE, path);
    }

    // tryParse: null instead of an exception
    public static class_2960 method_12829(String id) {
        if (id == null) {
            return null;
        }
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static DataResult<class_2960> validate(String id) {
        try {
            return DataResult.success(method_60654(id));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a valid resource location: " + id + " " + e.getMessage());
        }
    }

    public static boolean validNamespace(String namespace) {
        if (namespace == null || namespace.isEmpty()) {
            return false;
        }
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    public static boolean validPath(String path) {
        if (path == null) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    // getPath
    public String method_12832() {
        return path;
    }

    // getNamespace
    public String method_12836() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        // This stub orders ids by the whole "namespace:path" string, namespace first, while
        // Minecraft compares the paths first and the namespaces only when the paths are equal, so
        // sorted collections of ids can come out in a different order.
        return toString().compareTo(other.toString());
    }
}
