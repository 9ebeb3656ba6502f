// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Listeners in registration order; the invoker, built by the combiner over the live list, calls each one. */
public final class Event<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();
	private final T invoker;

	public Event(Function<List<T>, T> combiner) { invoker = combiner.apply(listeners); }
	public void register(T listener) { listeners.add(Objects.requireNonNull(listener)); }
	public T invoker() { return invoker; }
}
