// Stand-in for the host's Fabric Loader (not the real library): written from the mod's callers.
package net.fabricmc.api;

/** A {@code main} entrypoint, called once when the mod loads. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
