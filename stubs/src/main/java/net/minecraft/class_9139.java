// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PacketCodec: writes values of V into buffers of B and reads them back. */
public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    // ofStatic(encoder, decoder)
    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }
        };
    }
}
