/*
 * Holds one file; nextFile() returns the node's successive files to visit, then null.
 */
package app.filewalk;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WalkNode {
    @NotNull
    public final File file;
    public WalkNode(@NotNull File file) {
        this.file = file;
    }

    @Nullable public abstract File nextFile();
}
