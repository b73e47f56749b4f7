/*
 * Walks one directory top-down: it returns the directory itself first, then lists it lazily and
 * hands out its children one by one, then null.
 */
package app.filewalk;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class TopDownNode extends DirectoryNode {

    public File[] children;
    public int childIndex;
    public boolean rootVisited;

    public TopDownNode(File rootDir) {
        super(rootDir);
    }

    @Nullable
    @Override
    public File nextFile() {
        if (!this.rootVisited) {
            this.rootVisited = true;
            return super.file;
        } else if (this.children != null && this.childIndex >= this.children.length) {
            return null;
        } else {
            // Listing happens only on the second call. A null listing or an empty one ends the
            // node right away.
            if (this.children == null) {
                this.children = super.file.listFiles();
                if (this.children == null) {
                    return null;
                }

                if (this.children.length == 0) {
                    return null;
                }
            }

            File[] file = this.children;
            return file[this.childIndex++];
        }
    }
}
