// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;

// ServerRecipeManager: the recipes on the class path, data/<namespace>/recipe/<path>.json, by id
// <namespace>:<path>, each kept as its parsed JSON. A file that is not a JSON object is skipped.
public class class_1863 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<class_2960, JsonObject> recipes = new HashMap<>();

    public class_1863(class_3300 resources) {
        resources.method_14488("recipe", id -> id.method_12832().endsWith(".json")).forEach((file, resource) -> {
            String path = file.method_12832();
            class_2960 id = class_2960.method_60655(file.method_12836(), path.substring("recipe/".length(), path.length() - ".json".length()));
            try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                recipes.put(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                LOGGER.error("Could not load recipe {}", file, e);
            }
        });
    }

    public Optional<JsonObject> method_8130(class_5321<?> key) { // get
        return Optional.ofNullable(recipes.get(key.method_29177()));
    }
}
