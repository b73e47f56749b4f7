// Plain stand-in for an ad SDK event listener R8 moved into this package (no public name).
package events;

public interface EventListener {
    void onEvent(Event event);
}
