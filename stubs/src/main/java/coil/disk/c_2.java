// Plain stand-in for an internal coil disk-cache entry (no public name): its key.
package coil.disk;

public class c_2 {
    public String a;
}
