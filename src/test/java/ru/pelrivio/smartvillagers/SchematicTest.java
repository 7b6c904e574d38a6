/*
 * Writes schematic files in Sponge v2, Sponge v3 and Litematica formats into the mod's schematics
 * folder under the test root, then works the planner's chest screen through the ConstructionTest
 * helpers. Going by how the tests use them: slot 10 opens the blueprint list or shows the
 * selection, 45 leaves the list, 46 and 53 step back and forward a page, and 49 holds the page
 * label. Slot 52 reloads the files, and GRID holds the entries. Refusal reasons are read from the
 * lore of slot 4. The file writers encode block indexes exactly as each format stores them, so the
 * mod's readers are tested on real encodings.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static ru.pelrivio.smartvillagers.ConstructionTest.GRID;
import static ru.pelrivio.smartvillagers.ConstructionTest.click;
import static ru.pelrivio.smartvillagers.ConstructionTest.lore;
import static ru.pelrivio.smartvillagers.ConstructionTest.name;
import static ru.pelrivio.smartvillagers.ConstructionTest.openPlanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2479;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2507;
import net.minecraft.class_2516;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class SchematicTest {
    /**
     * Creates the folder when missing and returns it; the writers below resolve file names against
     * it.
     */
    static Path dir() throws IOException {
        return Files.createDirectories(TestHost.root().resolve("config/smartvillagers/schematics"));
    }

    /** A Sponge schematic (v2 fields at the root, v3 under Schematic/Blocks); blocks are palette indexes in x, z, y order. */
    static void sponge(String file, int version, int w, int h, int l, List<String> palette, int... blocks) throws IOException {
        class_2487 t = new class_2487();
        t.method_10569("Version", version);
        // The three dimensions are written as short tags.
        t.method_10566("Width", new class_2516((short) w));
        t.method_10566("Height", new class_2516((short) h));
        t.method_10566("Length", new class_2516((short) l));
        class_2487 pal = new class_2487();
        // The palette maps each block-state string to its index in the list.
        for (int i = 0; i < palette.size(); i++) pal.method_10569(palette.get(i), i);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int b : blocks) {
            // Varint: seven bits at a time, low bits first, with the high bit set while more
            // follow. For example, 300 becomes 172 (44 | 128), then 2.
            for (; (b & ~127) != 0; b >>>= 7) data.write(b & 127 | 128);
            data.write(b);
        }
        // In v2 the palette and data sit on the root tag itself; in v3 they go into a separate
        // compound.
        class_2487 holder = version == 3 ? new class_2487() : t;
        holder.method_10566("Palette", pal);
        holder.method_10566(version == 3 ? "Data" : "BlockData", new class_2479(data.toByteArray()));
        class_2487 root = t;
        // For v3 that compound is stored under Blocks, and the whole tag is wrapped under
        // Schematic.
        if (version == 3) {
            t.method_10566("Blocks", holder);
            root = new class_2487();
            root.method_10566("Schematic", t);
        }
        class_2507.method_30614(root, dir().resolve(file));
    }

    /** A one-region Litematica file; blocks are palette indexes packed tightly into longs. */
    static void litematic(String file, int sx, int sy, int sz, List<String> palette, int... blocks) throws IOException {
        class_2487 region = new class_2487();
        region.method_10566("Size", xyz(sx, sy, sz));
        region.method_10566("Position", xyz(0, 0, 0));
        class_2499 pal = new class_2499();
        for (String name : palette) {
            class_2487 entry = new class_2487(), props = new class_2487();
            // Splitting on brackets, = and commas turns "minecraft:oak_log[axis=x]" into name,
            // key, value: oak_log, axis, x.
            String[] parts = name.split("[\\[\\]=,]");
            entry.method_10582("Name", parts[0]);
            // Properties are read as key/value pairs from index 1 on.
            for (int i = 1; i + 1 < parts.length; i += 2) props.method_10582(parts[i], parts[i + 1]);
            // A Properties tag is written only for names that carried any.
            if (parts.length > 1) entry.method_10566("Properties", props);
            pal.add(entry);
        }
        region.method_10566("BlockStatePalette", pal);
        // Bits per entry are enough for the largest index, with at least 2. For 3 entries the
        // largest index is 2, which needs 32 - 30 = 2 bits; a one-entry palette gives 0, raised to
        // 2.
        int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
        // Longs are rounded up: 12 blocks at 2 bits is 24 bits, so (24 + 63) / 64 = 1 long.
        long[] packed = new long[(blocks.length * bits + 63) / 64];
        for (int i = 0; i < blocks.length; i++) {
            int bit = i * bits;
            // Entry i starts at bit i * bits; bit >> 6 picks the long and bit & 63 the offset
            // inside it.
            packed[bit >> 6] |= (long) blocks[i] << (bit & 63);
            // An entry that crosses into the next long spills its high bits there. At 3 bits,
            // entry 21 starts at bit 63, so its remaining bits are written into the next long,
            // shifted down by 1.
            if ((bit & 63) + bits > 64) packed[(bit >> 6) + 1] |= (long) blocks[i] >>> (64 - (bit & 63));
        }
        region.method_10566("BlockStates", new class_2501(packed));
        class_2487 regions = new class_2487();
        regions.method_10566("Main", region);
        class_2487 root = new class_2487();
        root.method_10569("Version", 6);
        root.method_10566("Regions", regions);
        class_2507.method_30614(root, dir().resolve(file));
    }

    private static class_2487 xyz(int x, int y, int z) {
        class_2487 tag = new class_2487();
        tag.method_10569("x", x);
        tag.method_10569("y", y);
        tag.method_10569("z", z);
        return tag;
    }

    /** Names of the list page's entries, page after page. */
    private static List<String> listed(class_3222 player) {
        List<String> names = new ArrayList<>();
        for (int back = 0; back < 5; back++) click(player, 46);
        for (int page = 0; page < 5; page++) {
            for (int slot : GRID) if (!name(player, slot).isBlank()) names.add(name(player, slot));
            String label = name(player, 49);
            if (label.startsWith("Page " + (page + 1) + " of " + (page + 1))) break;
            click(player, 53);
        }
        return names;
    }

    /** Opens the blueprint list and clicks the entry, looking through the pages. */
    static void select(class_3222 player, String entry) {
        // Opens the list from the planner before searching it.
        click(player, 10);
        for (int page = 0; page < 5; page++) {
            for (int slot : GRID) if (name(player, slot).equals(entry)) { click(player, slot); return; }
            click(player, 53);
        }
        // Reached only when five pages have been searched without finding the entry.
        fail(entry + " is not listed");
    }

    @Test
    void blueprintListShowsBuiltinsThenFilesWithPagingSelectionAndReload() throws IOException {
        // Sixteen one-block files, together with the built-ins, fill more than one page.
        for (int i = 0; i < 16; i++) sponge(String.format("filler_%02d.schem", i), 2, 1, 1, 1, List.of("minecraft:cobblestone"), 0);
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Lister", bell.method_10069(2, 0, 0));
        openPlanner(player, bell);
        click(player, 10);
        assertTrue(name(player, 49).matches("Page 1 of [2-9]"), name(player, 49));
        List<String> names = listed(player);
        // The built-in blueprints come first, in this fixed order.
        assertEquals(List.of("Cottage", "Workshop", "Pavilion", "Laboratory", "Market", "Restaurant"), names.subList(0, 6));
        List<String> files = names.subList(6, names.size());
        assertTrue(files.containsAll(List.of("filler_00.schem", "filler_15.schem")), files.toString());
        // Files follow the built-ins, sorted by name.
        assertEquals(files.stream().sorted().toList(), files);

        sponge("aaa_late.schem", 2, 1, 1, 1, List.of("minecraft:cobblestone"), 0);
        // A file written while the planner is open stays hidden until the reload button is
        // clicked.
        assertFalse(listed(player).contains("aaa_late.schem"), "not listed before reload");
        click(player, 52);
        assertTrue(listed(player).contains("aaa_late.schem"), "listed after reload");

        click(player, 45);
        select(player, "Market");
        // Slot 10 shows the chosen blueprint once the list closes.
        assertTrue(name(player, 10).equals("Market"), name(player, 10));
    }

    @Test
    void spongeV2V3AndLitematicaFilesAreReadAndBadOnesRefusedWithTheirReason() throws IOException {
        // Indexes: 0 air, 1 cobblestone, 2 an oak log along x.
        List<String> palette = List.of("minecraft:air", "minecraft:cobblestone", "minecraft:oak_log[axis=x]");
        // 3 wide, 2 high, 2 long: the floor is full, the upper layer has one log at x=2, z=1.
        sponge("hut_v2.schem", 2, 3, 2, 2, palette, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2);
        sponge("hut_v3.schem", 3, 3, 2, 2, palette, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2);
        litematic("hut.litematic", 3, 2, 2, palette, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2);
        // A width of 65 is refused as oversized even though all 65 blocks are given.
        sponge("huge.schem", 2, 65, 1, 1, palette, new int[65]);
        sponge("pond.schem", 2, 1, 1, 1, List.of("minecraft:water"), 0);
        // A v3 file whose palette names an unknown block.
        sponge("ghost.schem", 3, 1, 1, 1, List.of("minecraft:no_such_block"), 0);
        // Width 2 needs two entries but only one is written, so the reader runs out of data.
        sponge("short.schem", 2, 2, 1, 1, palette, 1);

        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Reader", bell.method_10069(2, 0, 0));
        openPlanner(player, bell);
        for (String file : List.of("hut_v2.schem", "hut_v3.schem", "hut.litematic")) {
            select(player, file);
            assertEquals(file, name(player, 10), lore(player, 4));
            // Seven blocks: six cobblestone on the floor plus the log; air is not counted.
            assertTrue(lore(player, 10).startsWith("3 x 2 x 2, 7 blocks"), file + ": " + lore(player, 10));
        }
        select(player, "huge.schem");
        assertTrue(lore(player, 4).contains("Invalid/oversized schematic dimensions"), lore(player, 4));
        click(player, 45);
        select(player, "pond.schem");
        assertTrue(lore(player, 4).contains("Unsupported construction block: minecraft:water"), lore(player, 4));
        click(player, 45);
        select(player, "ghost.schem");
        assertTrue(lore(player, 4).contains("Missing block: minecraft:no_such_block"), lore(player, 4));
        click(player, 45);
        select(player, "short.schem");
        assertTrue(lore(player, 4).contains("Truncated/invalid block varint"), lore(player, 4));
        click(player, 45);
        // Each refused file leaves the last good selection, hut.litematic, in place.
        assertEquals("hut.litematic", name(player, 10), "a refused file leaves the selection");
    }
}
