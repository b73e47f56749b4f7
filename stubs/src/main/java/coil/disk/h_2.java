// Plain stand-in for an internal coil disk-cache snapshot (no public name).
package coil.disk;

public class h_2 {
    public final Object snapshot;

    public h_2(Object snapshot) {
        this.snapshot = snapshot;
    }
}
