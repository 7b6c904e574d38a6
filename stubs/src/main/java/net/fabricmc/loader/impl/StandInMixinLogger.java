// Stand-in for the host's Fabric Loader (not the real library): routes Mixin's log to slf4j.
package net.fabricmc.loader.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Mixin's warnings and errors go to slf4j as such; its info and below are kept at debug. */
final class StandInMixinLogger extends LoggerAdapterAbstract {
    private final Logger log;

    StandInMixinLogger(String name) {
        super(name);
        this.log = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "slf4j";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            case FATAL, ERROR -> log.error(message, params);
            case WARN -> log.warn(message, params);
            case INFO, DEBUG -> log.debug(message, params);
            default -> log.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        switch (level) {
            case FATAL, ERROR -> log.error(message, t);
            case WARN -> log.warn(message, t);
            case INFO, DEBUG -> log.debug(message, t);
            default -> log.trace(message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log.debug("Throwing", t);
        return t;
    }
}
