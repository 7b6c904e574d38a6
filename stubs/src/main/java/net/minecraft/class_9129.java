// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** RegistryByteBuf: a packet buffer that also carries the registries. */
public class class_9129 extends class_2540 {
    private final class_5455 registries;

    public class_9129(class_5455 registries) {
        this.registries = registries;
    }

    public class_9129(byte[] bytes, class_5455 registries) {
        super(bytes);
        this.registries = registries;
    }

    public class_5455 registries() {
        return registries;
    }
}
