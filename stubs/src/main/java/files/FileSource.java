// Plain stand-in for an ad SDK file source R8 moved into this package (no public name).
package files;

public class FileSource {
}
