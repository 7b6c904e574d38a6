/*
 * Checks the common JSON config against the settings class. The file written on first start must
 * hold one entry per public static ConfigValue field, all prefixed work., each with a matching
 * _comments entry. A second test loads edited copies through SPEC.load and expects an out-of-range
 * value to throw without the file being rewritten. The settings are static and shared, so the host
 * file is reloaded in finally to give later tests the defaults again.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.ConfigSpec;

/** The common config file, loaded as the mod does on start (SPEC.load of the config dir's file). */
class ConfigTest {
    private static Path hostFile() {
        // The file the test host wrote into its config directory at startup.
        return TestHost.root().resolve("config").resolve("smartvillagers-common.json");
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void firstStartWritesEveryKeyAtItsDefault() throws Exception {
        JsonObject json = read(hostFile());
        int handles = 0;
        for (Field field : SmartVillagersConfig.class.getFields()) {
            // Counts the value handles by reflection, so a new setting with no key in the file
            // fails the size check below.
            if (Modifier.isStatic(field.getModifiers()) && ConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) handles++;
        }
        // A TreeSet sorts the keys so a failure message lists them in a stable order.
        Set<String> keys = new TreeSet<>(json.keySet());
        keys.remove("_comments");
        assertEquals(handles, keys.size(), keys.toString());
        assertTrue(keys.stream().allMatch(key -> key.startsWith("work.")), keys.toString());
        assertEquals(keys, json.getAsJsonObject("_comments").keySet());
        assertEquals(12, json.get("work.minerDepth").getAsInt());
        assertEquals(0.45, json.get("work.workWalkSpeed").getAsDouble());
        assertTrue(json.get("work.farmersHarvest").getAsBoolean());
        assertTrue(json.getAsJsonObject("_comments").get("work.minerDepth").getAsString().contains("staircase depth"));
    }

    @Test
    void editedValueIsUsedAndOutOfRangeStopsTheStart() throws Exception {
        Path file = Files.createTempDirectory("smartvillagers-config").resolve("smartvillagers-common.json");
        try {
            JsonObject json = read(hostFile());
            json.addProperty("work.minerDepth", 20);
            Files.writeString(file, json.toString());
            SmartVillagersConfig.SPEC.load(file);
            assertEquals(20, SmartVillagersConfig.MINER_DEPTH.get());
            // A valid load keeps the edited 20 in the file instead of resetting it to the default
            // 12.
            assertEquals(20, read(file).get("work.minerDepth").getAsInt());

            json.addProperty("work.minerDepth", 99);
            Files.writeString(file, json.toString());
            IllegalStateException refused = assertThrows(IllegalStateException.class, () -> SmartVillagersConfig.SPEC.load(file));
            assertTrue(refused.getMessage().startsWith("Invalid Smart Villagers configuration"), refused.getMessage());
            // The refused load leaves the bad value in the file untouched.
            assertEquals(99, read(file).get("work.minerDepth").getAsInt());
        } finally {
            SmartVillagersConfig.SPEC.load(hostFile());
        }
        assertEquals(12, SmartVillagersConfig.MINER_DEPTH.get());
    }
}
