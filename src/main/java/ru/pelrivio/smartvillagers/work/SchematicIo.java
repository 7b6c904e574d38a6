/*
 * Reads schematic files from a folder under the Fabric config directory and converts them into a
 * Blueprint listing block states at relative positions. files lists candidate names. read checks
 * the path and size, gunzips the file, parses the tag tree under a 32 MiB limit and hands it to
 * decode, which picks the Sponge or Litematica decoder by extension. Both decoders bound sizes
 * through volume and resolve palette entries through the state overloads, which reject unknown
 * blocks, unknown properties and excluded blocks. They then unpack each stored palette index into
 * a cell.
 */
package ru.pelrivio.smartvillagers.work;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2288;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2515;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3748;
import net.minecraft.class_7923;

final class SchematicIo {

    /**
     * Creates the folder and any missing parents on each call, so callers can list or resolve
     * inside it right away.
     */
    static Path directory() throws IOException {
        Path p = FabricLoader.getInstance().getConfigDir().resolve("smartvillagers/schematics");
        Files.createDirectories(p);
        return p;
    }

    static List<String> files() throws IOException {
        // Names are filtered case-insensitively by extension, sorted, then cut to 128, so a fuller
        // folder shows only the alphabetically earliest; symbolic links are excluded because links
        // are not followed.
        try (Stream<Path> stream = Files.list(directory())) {
            return stream
                    .filter(p -> Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))
                    .map(p -> p.getFileName().toString())
                    .filter(n -> n.toLowerCase(Locale.ROOT).endsWith(".schem") || n.toLowerCase(Locale.ROOT)
                            .endsWith(".litematic"))
                    .sorted().limit(128).toList();
        }
    }

    static Blueprint read(String filename) throws IOException {
        // The folder is taken as its real path and the candidate is normalized, so a name like
        // "../x.schem" ends up with another parent and fails the check below.
        Path dir = directory().toRealPath();
        Path path = dir.resolve(filename).normalize();
        // Only plain files directly inside the schematics directory, at most 8 MiB compressed
        if (!path.getParent().equals(dir) || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.size(
                path) > 8L << 20)
            throw new IOException("Invalid file or compressed size exceeds 8 MiB");
        try (var in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            // Parsing is bounded by the 32 MiB accounting limit given to the reader, separate from
            // the 8 MiB limit on the compressed file.
            var root = class_2507.method_10625(in, class_2505.method_53899(32L << 20));
            return decode(filename, root);
        } catch (RuntimeException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    static Blueprint decode(String name, class_2487 root) {
        // Only the extension decides: any name not ending in ".litematic" is decoded as Sponge.
        return name.toLowerCase(Locale.ROOT).endsWith(".litematic") ? litematic(name, root) : sponge(name, root);
    }

    /**
     * These accessors pass 0, an empty string or an empty array as fallback, so an absent key
     * reaches the decoders as a zero size or empty palette and fails their checks.
     */
    static int integer(class_2487 t, String k) {
        return t.method_68083(k, 0);
    }

    static long number(class_2487 t, String k) {
        return t.method_68080(k, 0);
    }

    static String text(class_2487 t, String k) {
        return t.method_68564(k, "");
    }

    static class_2487 compound(class_2487 t, String k) {
        return t.method_68568(k);
    }

    static class_2499 list(class_2487 t, String k) {
        return t.method_68569(k);
    }

    static class_2487 at(class_2499 l, int i) {
        return l.method_68582(i);
    }

    static byte[] bytes(class_2487 t, String k) {
        return t.method_10547(k).orElse(new byte[0]);
    }

    static long[] longs(class_2487 t, String k) {
        return t.method_10565(k).orElse(new long[0]);
    }

    static int[] ints(class_2487 t, String k) {
        return t.method_10561(k).orElse(new int[0]);
    }

    static Set<String> keys(class_2487 t) {
        return t.method_10541();
    }

    static int volume(int x, int y, int z) {
        // Each axis must be 1 to 64 and the product at most 131072: 64 x 64 x 32 = 131072 passes,
        // while 64 x 64 x 33 = 135168 is rejected.
        long volume = (long) x * y * z;
        if (x <= 0 || y <= 0 || z <= 0 || x > 64 || y > 64 || z > 64 || volume > 131072L)
            throw new IllegalArgumentException("Invalid/oversized schematic dimensions");
        return (int) volume;
    }

    private static Blueprint sponge(String name, class_2487 root) {
        // Fields may sit inside a "Schematic" compound or at the root; version 3 nests palette and
        // data under "Blocks", while version 2 keeps them beside the dimensions.
        class_2487 t = root.method_10545("Schematic") ? compound(root, "Schematic") : root;
        int version = integer(t, "Version");
        if (version != 2 && version != 3) throw new IllegalArgumentException("Supported Sponge versions: 2 and 3");
        // Masking to 16 bits turns a negative value into at least 32768, which volume then
        // rejects.
        int w = integer(t, "Width") & 65535, h = integer(t, "Height") & 65535, l = integer(t, "Length") & 65535;
        int n = volume(w, h, l);
        class_2487 blocks = version == 3 ? compound(t, "Blocks") : t;
        class_2487 palette = compound(blocks, "Palette");
        if (keys(palette).isEmpty() || keys(palette).size() > 4096)
            throw new IllegalArgumentException("Invalid palette");
        Map<Integer, class_2680> states = new HashMap<>();
        for (String k : keys(palette)) {
            int v = integer(palette, k);
            // A non-null result from put means two names claim one index, so duplicates are
            // refused along with indices outside 0 to 4095.
            if (v < 0 || v > 4095 || states.put(v, state(k)) != null)
                throw new IllegalArgumentException("Duplicate/invalid palette index");
        }
        byte[] raw = bytes(blocks, version == 3 ? "Data" : "BlockData");
        List<Blueprint.Cell> cells = new ArrayList<>();
        int cursor = 0;
        for (int i = 0; i < n; i++) {
            // Block data is a sequence of varint palette indices in x, z, y order
            int value = 0;
            int shift = 0;
            // Each byte adds 7 low bits and its high bit means more follow: 0x96 0x01 gives 22 +
            // (1 << 7) = 150. At most five bytes are read, and the fifth may set only its low 4
            // bits so the value fits 32 bits.
            while (true) {
                if (cursor >= raw.length || shift >= 35)
                    throw new IllegalArgumentException("Truncated/invalid block varint");
                int b = raw[cursor++] & 255;
                if (shift == 28 && (b & 240) != 0)
                    throw new IllegalArgumentException("Overflowing block varint");
                value |= (b & 127) << shift;
                shift += 7;
                if ((b & 128) == 0) break;
            }
            var state = states.get(value);
            if (state == null) throw new IllegalArgumentException("Unknown palette index");
            // With w = 4 and l = 3, i = 17 gives x = 17 % 4 = 1, y = 17 / 12 = 1, z = (17 / 4) % 3
            // = 1. States for which method_26215 holds add no cell.
            if (!state.method_26215()) cells.add(new Blueprint.Cell(new class_2338(i % w, i / (w * l), (i / w) % l),
                    state));
        }
        // Exactly n entries must consume every byte, so data left after the last block is an
        // error.
        if (cursor != raw.length) throw new IllegalArgumentException("Unexpected trailing block data");
        return new Blueprint(name, cells);
    }

    private static Blueprint litematic(String name, class_2487 root) {
        int version = integer(root, "Version");
        if (version < 4 || version > 7)
            throw new IllegalArgumentException("Supported Litematica versions: 4 through 7");
        class_2487 regions = compound(root, "Regions");
        if (keys(regions).isEmpty() || keys(regions).size() > 64)
            throw new IllegalArgumentException("Invalid regions");
        List<Blueprint.Cell> cells = new ArrayList<>();
        long total = 0;
        // Regions are visited in sorted name order, so the cell order is the same on every read;
        // total applies the single-region cap of 131072 to all regions combined.
        for (String region : new TreeSet<>(keys(regions))) {
            class_2487 r = compound(regions, region), size = compound(r, "Size"), pos = compound(r, "Position");
            int sx = integer(size, "x"), sy = integer(size, "y"), sz = integer(size, "z");
            int w = Math.abs(sx), h = Math.abs(sy), l = Math.abs(sz);
            int n = volume(w, h, l);
            total += n;
            if (total > 131072L)
                throw new IllegalArgumentException("Combined regions are too large");
            // Negative sizes extend the region backwards from its position
            int ox = Math.addExact(integer(pos, "x"), Math.min(0, sx + 1)), oy = Math.addExact(integer(pos, "y"), Math.min(0, sy + 1)), oz = Math.addExact(integer(pos, "z"), Math.min(0, sz + 1));
            if (Math.abs((long) ox) > 1_000_000 || Math.abs((long) oy) > 1_000_000 || Math.abs((long) oz) > 1_000_000)
                throw new IllegalArgumentException("Region offset too large");
            class_2499 palette = list(r, "BlockStatePalette");
            if (palette.isEmpty() || palette.size() > 4096)
                throw new IllegalArgumentException("Invalid Litematica palette");
            List<class_2680> states = new ArrayList<>();
            for (int i = 0; i < palette.size(); i++) states.add(state(at(palette, i)));
            // Bits per entry are the bit length of the highest palette index, at least 2: five
            // states give index 4 and 3 bits, while one to four states give 2 bits.
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(states.size() - 1)), mask = (1 << bits) - 1;
            long[] data = longs(r, "BlockStates");
            // The long count rounds up: n = 1000 at 3 bits needs (3000 + 63) / 64 = 47 longs. An
            // absent array comes back empty and fails here, because n is at least 1.
            if (data.length != (int) (((long) n * bits + 63) / 64))
                throw new IllegalArgumentException("Invalid packed block array length");
            for (int i = 0; i < n; i++) {
                // Entries are tightly packed and may span two adjacent longs
                long bit = (long) i * bits;
                int word = (int) (bit >>> 6), shift = (int) (bit & 63L);
                long idL = data[word] >>> shift;
                // At 3 bits, i = 21 starts at bit 63, so one bit comes from data[0] and two from
                // data[1] shifted left by 1; the length check ensures data[word + 1] exists.
                if (shift + bits > 64) idL |= data[word + 1] << (64 - shift);
                int id = (int) (idL & mask);
                // A mask of b bits can exceed the last index when the palette size is not a power
                // of two, so such values are refused.
                if (id >= states.size()) throw new IllegalArgumentException("Invalid packed palette index");
                var state = states.get(id);
                if (!state.method_26215())
                    cells.add(new Blueprint.Cell(new class_2338(ox + i % w, oy + i / (w * l), oz + (i / w) % l), state));
            }
        }
        return new Blueprint(name, cells);
    }

    static class_2680 state(String value) {
        // Text like "minecraft:oak_stairs[facing=east]" becomes a Name plus a Properties compound
        // holding facing = east, then resolves through the tag overload.
        int bracket = value.indexOf('[');
        String name = bracket < 0 ? value : value.substring(0, bracket);
        var tag = new class_2487();
        tag.method_10582("Name", name);
        if (bracket >= 0) {
            if (!value.endsWith("]")) throw new IllegalArgumentException("Malformed block state");
            var props = new class_2487();
            for (String pair : value.substring(bracket + 1, value.length() - 1).split(",")) {
                // Limit -1 keeps trailing empty parts, so "a=" gives two parts with an empty value
                // while "a=b=c" gives three and is rejected.
                String[] kv = pair.split("=", -1);
                if (kv.length != 2) throw new IllegalArgumentException("Malformed property");
                props.method_10582(kv[0], kv[1]);
            }
            tag.method_10566("Properties", props);
        }
        return state(tag);
    }

    static class_2680 state(class_2487 tag) {
        // The name must parse as an identifier and be present in class_7923.field_41175; the
        // block's default state then takes each listed property in turn.
        var id = class_2960.method_12829(text(tag, "Name"));
        if (id == null || !class_7923.field_41175.method_10250(id))
            throw new IllegalArgumentException("Missing block: " + text(tag, "Name"));
        var state = ((class_2248) class_7923.field_41175.method_63535(id)).method_9564();
        var props = compound(tag, "Properties");
        for (String key : keys(props)) state = property(state, key, text(props, key));
        // A resolved state is also refused when its fluid state is not empty or its block matches
        // one of the listed exclusions, which the message describes as fluids, waterlogging and
        // technical blocks.
        if (!state.method_26215() && (state.method_26204().method_8389()
                == class_1802.field_8162 || state.method_26204() instanceof class_2288 || state.method_26204()
                instanceof class_2515 || state.method_26204()
                instanceof class_3748 || state.method_27852(class_2246.field_9987) || state.method_27852(
                class_2246.field_10499) || !state.method_26227()
                .method_15769()))
            throw new IllegalArgumentException("Unsupported construction block: " + id +
                    " (fluids, waterlogging and technical blocks are not built)");
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Comparable<T>> class_2680 property(class_2680 state, String name, String value) {
        // The raw cast lets a property of any value type be found by name; its own parser then
        // yields a T for method_11657, and an unknown name or unparsable value throws.
        var property = (class_2769) state.method_26204().method_9595().method_11663(name);
        if (property == null)
            throw new IllegalArgumentException("Unknown block property: " + name);
        return state.method_11657(property, ((class_2769<T>) property).method_11900(value)
                .orElseThrow(() -> new IllegalArgumentException("Unknown property value: " + value)));
    }
}
