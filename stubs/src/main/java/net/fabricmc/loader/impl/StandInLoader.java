// Stand-in for the host's Fabric Loader (not the real library): calls the mod's entrypoints.
package net.fabricmc.loader.impl;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/** Instantiates and calls the {@code main} (and, when asked, {@code client}) entrypoints, each set once. */
public final class StandInLoader {
    private static boolean mainDone;
    private static boolean clientDone;

    private StandInLoader() {
    }

    public static synchronized void initMods(boolean client) {
        ModJson json = null;
        if (!mainDone) {
            mainDone = true;
            json = ModJson.load();
            for (String name : json.entrypoints("main")) {
                create(name, ModInitializer.class).onInitialize();
            }
        }
        if (client && !clientDone) {
            clientDone = true;
            if (json == null) {
                json = ModJson.load();
            }
            for (String name : json.entrypoints("client")) {
                create(name, ClientModInitializer.class).onInitializeClient();
            }
        }
    }

    private static <T> T create(String name, Class<T> type) {
        // "pkg.Class" or "pkg.Class::member"; only the class form is used by the mod
        String className = name.contains("::") ? name.substring(0, name.indexOf("::")) : name;
        try {
            Class<?> cls = Class.forName(className, true, ClassLoader.getSystemClassLoader());
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + name, e);
        }
    }
}
