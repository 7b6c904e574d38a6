/*
 * Carries a construction preview from server to client as one of three kinds. CLEAR and KEEP_ALIVE
 * are bodiless control messages, while FULL also carries a dimension string, an origin, a layer
 * and up to MAX_CELLS cells. The compact constructor checks every field and copies the cell list,
 * so instances built locally and instances built by decode keep the same bounds. STREAM_CODEC
 * routes network traffic through encode and decode, which must keep the same field order.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PreviewPacket(int kind, String dimension, class_2338 origin, int layer, List<Cell> cells) implements class_8710 {
    public static final int CLEAR = 0;
    public static final int FULL = 1;
    public static final int KEEP_ALIVE = 2;
    public static final int MAX_CELLS = 20_000;
    public static final class_8710.class_9154<PreviewPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("smartvillagers", "construction_preview"));
    public static final class_9139<class_9129, PreviewPacket> STREAM_CODEC = class_9139.method_56437((buffer, packet) -> encode(packet, buffer), PreviewPacket::decode);
    public record Cell(class_2338 relative, class_2680 state) { }
    public PreviewPacket {
        // kind must be 0..2. Layer may be -1, which is the value control passes, or 0..63.
        if (kind < 0 || kind > KEEP_ALIVE || layer < -1 || layer > 63 || cells.size() > MAX_CELLS) {
            throw new IllegalArgumentException("Invalid preview bounds");
        }
        dimension = Objects.requireNonNull(dimension);
        // A null origin fails here with a NullPointerException, and the record keeps the
        // method_10062 result instead of the argument.
        origin = origin.method_10062();
        // List.copyOf rejects null elements and gives an unmodifiable list, so the loop below
        // checks exactly the list the record keeps.
        cells = List.copyOf(cells);
        for (var cell : cells) {
            var pos = cell.relative();
            // Each axis must be in 0..63, matching decode, which reads each axis with
            // readUnsignedByte. Null states and states where method_26215 is true are refused.
            if (pos.method_10263() < 0 || pos.method_10263() > 63 || pos.method_10264() < 0 || pos.method_10264() > 63 || pos.method_10260() < 0 || pos.method_10260() > 63 || cell.state() == null || cell.state().method_26215()) {
                throw new IllegalArgumentException("Invalid preview cell");
            }
        }
    }
    @Override public class_8710.class_9154<PreviewPacket> method_56479() { return TYPE; }
    /**
     * An empty dimension, layer -1 and no cells all pass the constructor, and encode never writes
     * these fields for non-FULL kinds.
     */
    public static PreviewPacket control(int kind) { return new PreviewPacket(kind, "", class_2338.field_10980, -1, List.of()); }
    public static void encode(PreviewPacket packet, class_2540 buffer) {
        buffer.method_52997(packet.kind);
        // Control kinds stop after the kind value, and decode mirrors this with its own early
        // return.
        if (packet.kind != FULL) return;
        buffer.method_10788(packet.dimension, 128);
        buffer.method_10807(packet.origin);
        buffer.method_52997(packet.layer);
        buffer.method_10804(packet.cells.size());
        for (var cell : packet.cells) {
            buffer.method_52997(cell.relative().method_10263());
            buffer.method_52997(cell.relative().method_10264());
            buffer.method_52997(cell.relative().method_10260());
            // The state travels as its integer id from class_2248.method_9507, and decode resolves
            // it back through class_2248.field_10651.
            buffer.method_10804(class_2248.method_9507(cell.state()));
        }
    }
    public static PreviewPacket decode(class_2540 buffer) {
        int kind = buffer.readUnsignedByte();
        if (kind != FULL) {
            // Any kind other than 0, 1 or 2 is rejected instead of being treated as a control
            // message.
            if (kind != CLEAR && kind != KEEP_ALIVE) throw new IllegalArgumentException("Unknown preview message");
            return control(kind);
        }
        var dimension = buffer.method_10800(128);
        var origin = buffer.method_10811();
        // The layer is read signed, so -1 survives the round trip, and the constructor then
        // rechecks the -1..63 range.
        int layer = buffer.readByte();
        var size = buffer.method_10816();
        // The count is checked before the ArrayList is sized, so a huge count never allocates. A
        // count of 0 gives an empty FULL preview.
        if (size < 0 || size > MAX_CELLS) throw new IllegalArgumentException("Too many preview cells");
        var cells = new ArrayList<Cell>(size);
        for (var i = 0; i < size; i++) {
            var relative = new class_2338(buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.readUnsignedByte());
            var id = buffer.method_10816();
            // Negative ids map to null without a registry lookup. Null and method_26215 states
            // then fail the same way as in the constructor.
            var state = id < 0 ? null : class_2248.field_10651.method_10200(id);
            if (state == null || state.method_26215()) throw new IllegalArgumentException("Unknown preview block");
            cells.add(new Cell(relative, state));
        }
        // The constructor repeats every bounds check on the decoded values.
        return new PreviewPacket(kind, dimension, origin, layer, cells);
    }
}
