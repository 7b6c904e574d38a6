/*
 * Dispatches posted events to handlers matched by the event's runtime type. Handlers come either
 * from lambdas, whose parameter type is recovered from their serialized form, or from
 * SubscribeEvent-annotated methods found by reflection. The shared list is re-sorted by priority
 * after each registration. post runs handlers in that order over a copy of the list, honoring the
 * event's cancel flag.
 */
package ru.pelrivio.smartvillagers.platform;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public final class EventBus {
    public static final EventBus INSTANCE = new EventBus();
    @FunctionalInterface public interface Listener<E> extends Consumer<E>, Serializable {}
    /**
     * canceled means the handler still runs for events that are already canceled.
     */
    private record Handler(Class<?> type, Consumer<Object> callback, EventPriority priority, boolean canceled) {}
    private final List<Handler> handlers = new ArrayList<>();

    public <E> void addListener(Listener<E> listener) { addListener(EventPriority.NORMAL, listener); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> void addListener(EventPriority priority, Listener<E> listener) {
        try {
            // the event type is read from the serialized form of the lambda
            var method = listener.getClass().getDeclaredMethod("writeReplace");
            method.setAccessible(true);
            var lambda = (SerializedLambda) method.invoke(listener);
            // Parameter 0 of the instantiated method type is the concrete event class, so a
            // Listener for LevelTickEvent.Post receives only Post events and their subclasses.
            Class<?> type = MethodType.fromMethodDescriptorString(lambda.getInstantiatedMethodType(), EventBus.class.getClassLoader()).parameterType(0);
            // Lambda handlers are stored with canceled false, so they never see an event that is
            // already canceled.
            handlers.add(new Handler(type, event -> listener.accept((E) event), priority, false));
            // The sort is stable, so equal priorities keep registration order; HIGHEST comes first
            // because enums compare by declaration order.
            handlers.sort(Comparator.comparing(Handler::priority));
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot register native callback", e); }
    }

    public void register(Object listener) {
        // Passing a Class invokes its methods with a null receiver, which suits static methods;
        // any other object supplies itself as receiver.
        Class<?> type = listener instanceof Class<?> c ? c : listener.getClass();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            method.setAccessible(true);
            Object owner = listener instanceof Class ? null : listener;
            // Each annotated method needs at least one parameter, and the first parameter's type
            // decides which events it receives.
            handlers.add(new Handler(method.getParameterTypes()[0], event -> {
                // The underlying cause, such as an exception thrown by the handler, is rethrown
                // inside an IllegalStateException.
                try { method.invoke(owner, event); } catch (ReflectiveOperationException e) { throw new IllegalStateException("Native callback failed: " + method, e.getCause()); }
            }, subscribe.priority(), subscribe.receiveCanceled()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public boolean post(Object event) {
        // Iterating a copy lets handlers register listeners during post without a
        // ConcurrentModificationException; new handlers take effect from the next post.
        for (Handler handler : List.copyOf(handlers)) {
            // Once a handler cancels, later handlers run only if they were registered with
            // receiveCanceled.
            if (handler.type.isInstance(event) && (!(event instanceof Cancellable c) || !c.isCanceled() || handler.canceled)) handler.callback.accept(event);
        }
        // Events that are not Cancellable always return false.
        return event instanceof Cancellable c && c.isCanceled();
    }

    public void creative(BuildCreativeModeTabContentsEvent event) { post(event); }
}
