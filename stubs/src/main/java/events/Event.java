// Plain stand-in for an ad SDK event R8 moved into this package (no public name).
package events;

public class Event {
}
