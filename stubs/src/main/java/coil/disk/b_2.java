// Plain stand-in for an internal coil disk-cache editor (no public name): its cache and entry.
package coil.disk;

public class b_2 {
    public Object b;
    public Object d;

    public void b(boolean success) {}
}
