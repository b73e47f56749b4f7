// Plain stand-in for an internal coil disk-cache class (no public name): holds no entries.
package coil.disk;

public class f_2 {
    public boolean k;

    public Object c(String key) {
        return null;
    }
}
