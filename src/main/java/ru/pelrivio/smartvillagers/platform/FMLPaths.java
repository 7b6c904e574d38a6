/*
 * Single-constant enum whose get returns the Fabric loader's config directory.
 */
package ru.pelrivio.smartvillagers.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
