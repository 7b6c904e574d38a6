// Stand-in for the host's Fabric Loader (not the real library): reads fabric.mod.json like the loader does.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** Every {@code fabric.mod.json} on the class path: its mixin configs and entrypoints. */
final class ModJson {
    private final List<JsonObject> mods;

    private ModJson(List<JsonObject> mods) {
        this.mods = mods;
    }

    static ModJson load() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(urls)) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read fabric.mod.json", e);
        }
        return new ModJson(mods);
    }

    /** Mixin config names for the given side ("client" or "server"); entries may be strings or {config, environment}. */
    List<String> mixinConfigs(String side) {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                if (e.isJsonPrimitive()) {
                    out.add(e.getAsString());
                } else {
                    JsonObject o = e.getAsJsonObject();
                    String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                    if (env.equals("*") || env.equals(side)) {
                        out.add(o.get("config").getAsString());
                    }
                }
            }
        }
        return out;
    }

    /** Class names of the entrypoints under the given key; entries may be strings or {value}. */
    List<String> entrypoints(String key) {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) {
                continue;
            }
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                out.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString());
            }
        }
        return out;
    }
}
