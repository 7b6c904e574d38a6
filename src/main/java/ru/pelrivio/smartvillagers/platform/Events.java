/*
 * Static access point to the single shared EventBus instance.
 */
package ru.pelrivio.smartvillagers.platform;

public final class Events {
    public static final EventBus EVENT_BUS = EventBus.INSTANCE;
    private Events() {}
}
