// Plain stand-in for an ad SDK listener R8 moved into this package (no public name): a file is ready.
package callbacks;

import java.io.File;

public interface FileReadyListener {
    void onFileReady(File file);
}
