/*
 * Checks the started mod and its launch entry point. The first test compares the mixins listed in
 * the config against those merged into seven target classes. It also counts the mod's entries in
 * several registries, checks that the job-site tag matches the mod's points of interest and that
 * the creative tab lists every mod item. The second test starts the server's main class in a child
 * JVM, types commands on its standard input and reads the replies from its output. The world
 * folder is then checked for a saved entities file.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2344;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3988;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import ru.pelrivio.smartvillagers.platform.PersistentData;

class StartupTest {
    @Test
    void loaderAppliesMixinsAndRegistersContent() throws IOException {
        TestHost.host();
        // Every mixin of the config is merged into its target class.
        Set<String> merged = new TreeSet<>();
        // Merged methods carry MixinMerged naming their mixin; the package prefix is stripped so
        // the names compare with the config's short names.
        for (Class<?> target : new Class<?>[] {class_1297.class, class_1747.class, class_2344.class, class_1309.class,
                class_3222.class, class_3218.class, class_3988.class}) {
            for (Method method : target.getDeclaredMethods()) {
                MixinMerged mark = method.getAnnotation(MixinMerged.class);
                if (mark != null) merged.add(mark.mixin().replace("ru.pelrivio.smartvillagers.mixin.", ""));
            }
        }
        Set<String> configured = new TreeSet<>();
        try (InputStream in = StartupTest.class.getResourceAsStream("/smartvillagers.mixins.json")) {
            JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("mixins").forEach(name -> configured.add(name.getAsString()));
        }
        assertEquals(7, configured.size());
        // Equality means every configured mixin merged something into one of these seven classes,
        // and nothing unlisted did.
        assertEquals(configured, merged);
        // The mod makes villagers implement PersistentData.
        assertTrue(class_1299.field_6077.method_5883(TestHost.level()) instanceof PersistentData);

        Set<String> blocks = ids(class_7923.field_41175), items = ids(class_7923.field_41178);
        // Each of the 17 mod blocks has an item with the same id, as the next check requires.
        assertEquals(17, blocks.size(), blocks.toString());
        assertEquals(blocks, items);
        Set<String> pois = ids(class_7923.POINT_OF_INTEREST_TYPE);
        assertEquals(14, pois.size(), pois.toString());
        // The mod also has 14 entries in this registry.
        assertEquals(14, ids(class_7923.field_41195).size());
        // The job-site tag lets villagers claim exactly these workstations.
        Set<String> tagged = new TreeSet<>();
        try (InputStream in = StartupTest.class.getResourceAsStream("/data/minecraft/tags/point_of_interest_type/acquirable_job_site.json")) {
            JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("values").forEach(name -> tagged.add(name.getAsString()));
        }
        // The tag must list exactly the mod's points of interest, no more and no fewer.
        assertEquals(pois, tagged);

        Set<String> tab = new TreeSet<>();
        // Builds this creative tab's entries and keeps only the mod's item ids.
        for (class_1799 stack : ItemGroupEvents.buildEntries(class_7706.field_40197).stacks()) {
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            if (id.startsWith("smartvillagers:")) tab.add(id);
        }
        // Every mod item appears in the tab, and nothing else of the mod does.
        assertEquals(items, tab);
    }

    /** The start command: typed commands run as the player and their replies are printed. */
    @Test
    void startCommandRunsTypedCommands() throws Exception {
        Path dir = Files.createTempDirectory("smartvillagers-start");
        // The child JVM gets the same -javaagent argument as this one; orElseThrow fails the test
        // when there is none.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        // The child runs the server main class with a world folder and the player name Typist. Its
        // config folder is inside the temporary directory, and stderr is merged into stdout so one
        // read gets all output.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfabric.configDir=" + dir.resolve("config"), agent, "-cp", System.getProperty("java.class.path"),
                "standin.server.StandInServer", dir.resolve("world").toString(), "Typist")
                .redirectErrorStream(true);
        // Started without a cloud key, so the dialogue status reports the missing key.
        builder.environment().remove("OPENAI_API_KEY");
        Process process = builder.start();
        // Closing the stream after the three lines ends the child's input; the test then expects
        // the process to exit on its own with code 0.
        try (var input = process.getOutputStream()) {
            input.write("/smartvillagers status\n/nosuchcommand here\n/villager ai-status\n".getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes blocks until the child closes its output, so waitFor afterwards mainly
        // confirms the exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), output);
        assertTrue(output.contains("Smart Villagers Fabric is ready to organize village work"), output);
        assertTrue(output.contains("Villagers nearby"), output);
        // An unknown command is answered with an error, and the commands after it still run.
        assertTrue(output.contains("Unknown or incomplete command"), output);
        assertTrue(output.contains("Cloud AI is not configured"), output);
        // The child saved entity data into its world folder before exiting.
        assertTrue(Files.exists(dir.resolve("world/entities.dat")), output);
    }

    /**
     * Keeps only keys in the smartvillagers namespace, sorted in a TreeSet so sets compare and
     * print in a stable order.
     */
    private static Set<String> ids(class_2378<?> registry) {
        Set<String> ids = new TreeSet<>();
        for (class_5321<?> key : registry.method_42021()) {
            if (key.method_29177().method_12836().equals("smartvillagers")) ids.add(key.method_29177().toString());
        }
        return ids;
    }
}
