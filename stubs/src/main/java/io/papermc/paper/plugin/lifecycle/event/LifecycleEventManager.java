// Stand-in for the Paper server API (see README): a plugin's handlers of lifecycle events.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LifecycleEventManager {

    private record Registered<E>(LifecycleEventType<E> type, Consumer<? super E> handler) {
    }

    private final List<Registered<?>> handlers = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<? super E> handler) {
        handlers.add(new Registered<>(type, handler));
    }

    /** Called by the stand-in server: hands the event to this plugin's handlers of its type. */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<E> type, E event) {
        for (Registered<?> registered : handlers) {
            if (registered.type() == type) {
                ((Consumer<? super E>) registered.handler()).accept(event);
            }
        }
    }
}
