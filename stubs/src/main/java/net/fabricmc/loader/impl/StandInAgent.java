// Stand-in for the host's Fabric Loader (not the real library): starts Mixin from a Java agent.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * {@code java -javaagent:standin-host.jar ...}: boots Mixin with the mixin configs named in
 * {@code fabric.mod.json}, then runs every class the application loads through Mixin.
 * The side ("client" by default, as the stand-in runs both halves in one JVM) comes from
 * the system property {@code fabric.side}.
 */
public final class StandInAgent {
    private static final Logger LOG = LoggerFactory.getLogger("StandInAgent");

    /** Internal-name prefixes never handed to Mixin: the JDK, Mixin, ASM, this loader, its libraries. */
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "net/fabricmc/loader/impl/", "org/slf4j/", "com/google/gson/",
    };

    private StandInAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        String side = System.getProperty("fabric.side", "client");
        // mixins name intermediary members directly: no refmap is needed (this only silences its warning)
        System.setProperty("mixin.env.disableRefMap", System.getProperty("mixin.env.disableRefMap", "true"));

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(side.equals("server") ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        for (String config : ModJson.load().mixinConfigs(side)) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        StandInMixinService service = (StandInMixinService) MixinService.getService();
        IMixinTransformer transformer = StandInMixinService.transformer();
        if (transformer == null) {
            throw new IllegalStateException("Mixin offered no transformer factory");
        }
        inst.addTransformer(new MixinClassTransformer(service, transformer));
    }

    private record MixinClassTransformer(StandInMixinService service, IMixinTransformer transformer)
            implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || internalName == null || redefined != null || skipped(internalName)) {
                return null;
            }
            String name = internalName.replace('/', '.');
            service.noteLoaded(name);
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM drops a transformer's exception and loads the class unmixed. Log it and
                // hand back one bad byte instead, so the load fails loudly (ClassFormatError).
                LOG.error("Mixin failed on class {}", name, t);
                return new byte[] {0};
            }
        }

        private static boolean skipped(String internalName) {
            for (String prefix : SKIP) {
                if (internalName.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
