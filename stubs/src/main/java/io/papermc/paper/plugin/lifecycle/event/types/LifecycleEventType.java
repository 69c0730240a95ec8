// Stand-in for the Paper server API (see README): a kind of lifecycle event, typed by what it hands over.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEventType<E> {

    LifecycleEventType() {
    }
}
