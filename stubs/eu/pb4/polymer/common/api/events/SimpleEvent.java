// Stand-in for Polymer's SimpleEvent: a plain listener list.
package eu.pb4.polymer.common.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Has no unregister, unlike Polymer's SimpleEvent.
 */
public final class SimpleEvent<T> {
    private final List<T> handlers = new ArrayList<>();

    public void register(T listener) {
        handlers.add(listener);
    }

    public void invoke(Consumer<T> invoker) {
        for (T handler : List.copyOf(handlers)) invoker.accept(handler);
    }
}
