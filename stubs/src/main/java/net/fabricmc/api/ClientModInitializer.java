// Stand-in for the host's Fabric Loader (not the real library): written from the mod's callers.
package net.fabricmc.api;

/** A {@code client} entrypoint, called once when the client side loads. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
