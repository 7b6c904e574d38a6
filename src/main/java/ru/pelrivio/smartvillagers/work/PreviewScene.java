/*
 * Holds the one preview the client shows. accept stores FULL packets and refreshes a five-second
 * deadline on FULL or KEEP_ALIVE, CLEAR drops the preview, and visible returns it only while the
 * given dimension matches and the deadline has not passed. The deadline is 5_000_000_000 units
 * ahead, which is five seconds in nanoseconds, so callers must pass now from the same nanosecond
 * clock to both accept and visible. satisfied compares a placed state with an expected state while
 * skipping a fixed set of properties.
 */
package ru.pelrivio.smartvillagers.work;

import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2389;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

public final class PreviewScene {
    private static final long FIVE_SECONDS = 5_000_000_000L;
    private PreviewPacket packet;
    private long deadline;

    public void accept(PreviewPacket update, long now) {
        if (update.kind() == PreviewPacket.CLEAR) {
            clear();
            return;
        }
        if (update.kind() == PreviewPacket.FULL) packet = update;
        // A KEEP_ALIVE with no stored packet does nothing. For example, FULL at now=0 sets the
        // deadline to 5e9, and a KEEP_ALIVE at 3e9 moves it to 8e9.
        if (packet != null) deadline = now + FIVE_SECONDS;
    }

    public void clear() {
        packet = null;
        deadline = 0L;
    }

    public PreviewPacket visible(String dimension, long now) {
        if (packet == null) return null;
        // A dimension mismatch discards the preview instead of hiding it, so going back to the
        // dimension needs a new FULL.
        if (!packet.dimension().equals(dimension)) {
            clear();
            return null;
        }
        // An expired preview is hidden but kept, so a later KEEP_ALIVE can make it visible again.
        if (now > deadline) return null;
        return packet;
    }

    public static boolean satisfied(class_2680 actual, class_2680 expected) {
        // The block must match first. After that, only the properties listed by expected are
        // compared, minus the skipped ones.
        if (!actual.method_27852(expected.method_26204())) return false;
        for (var property : expected.method_28501()) {
            // These properties are not compared
            if (property == class_2741.field_12537
                    || property == class_2741.field_12484
                    || property == class_2741.field_12528
                    || property == class_2741.field_12548
                    || ((expected.method_26204() instanceof class_2354 || expected.method_26204() instanceof class_2389)
                            && (property == class_2741.field_12489
                                    || property == class_2741.field_12487
                                    || property == class_2741.field_12540
                                    || property == class_2741.field_12527))
                    || (expected.method_26204() instanceof class_2544
                            && (property == class_2544.field_11717
                                    || property == class_2544.field_55816
                                    || property == class_2544.field_55815
                                    || property == class_2544.field_55817
                                    || property == class_2544.field_55818))
                    || (expected.method_26204() instanceof class_2510 && property == class_2510.field_11565)
                    || (expected.method_26204() instanceof class_2349 && property == class_2349.field_11024)) {
                continue;
            }
            // Any property not skipped must hold an equal value in both states, or the cell counts
            // as unsatisfied.
            if (!actual.method_11654(property).equals(expected.method_11654(property))) return false;
        }
        return true;
    }
}
