// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.event;

/** An event: listeners are registered, and invoker() calls them all through one combined listener. */
public abstract class Event<T> {
    protected volatile T invoker;

    /** The combined listener; call it to fire the event. */
    public final T invoker() {
        return invoker;
    }

    /** Adds a listener; it is called after the ones registered before it. */
    public abstract void register(T listener);
}
