// Stand-in for androidx.lifecycle.LifecycleRegistry: holds an owner's state and tells observers of each step.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) { this.owner = owner; }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
        // A late observer is brought up to the current state, one event at a time.
        if (observer instanceof LifecycleEventObserver) {
            LifecycleEventObserver o = (LifecycleEventObserver) observer;
            if (state.isAtLeast(State.CREATED)) o.onStateChanged(owner, Event.ON_CREATE);
            if (state.isAtLeast(State.STARTED)) o.onStateChanged(owner, Event.ON_START);
            if (state.isAtLeast(State.RESUMED)) o.onStateChanged(owner, Event.ON_RESUME);
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) { observers.remove(observer); }

    @Override
    public State getCurrentState() { return state; }

    public void setCurrentState(State target) {
        while (state != target) {
            Event event;
            if (state == State.DESTROYED) return;
            if (state.compareTo(target) < 0) {
                event = state == State.INITIALIZED ? Event.ON_CREATE : state == State.CREATED ? Event.ON_START : Event.ON_RESUME;
            } else {
                event = state == State.RESUMED ? Event.ON_PAUSE : state == State.STARTED ? Event.ON_STOP : Event.ON_DESTROY;
            }
            handleLifecycleEvent(event);
        }
    }

    /**
     * Jumps to the event's target state and sends only that event; androidx walks observers
     * through each state in between.
     */
    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            if (observer instanceof LifecycleEventObserver) {
                ((LifecycleEventObserver) observer).onStateChanged(owner, event);
            }
        }
    }
}
