/*
 * Walks one directory bottom-up: each listed child is handed out first, then the directory itself,
 * then null.
 */
package app.filewalk;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class BottomUpNode extends DirectoryNode {

    public boolean childrenListed;
    public File[] children;
    public int childIndex;
    public boolean rootVisited;

    public BottomUpNode(File rootDir) {
        super(rootDir);
    }

    @Nullable
    @Override
    public File nextFile() {
        // When listFiles() returns null, the flag stops further listing attempts and the node
        // yields just the directory itself.
        if (!this.childrenListed && this.children == null && (this.children = this.file.listFiles()) == null) {
            this.childrenListed = true;
        }

        File[] files = this.children;
        File next;
        if (files != null && this.childIndex < files.length) {
            next = files[this.childIndex++];
        } else if (!this.rootVisited) {
            this.rootVisited = true;
            next = this.file;
        } else {
            next = null;
        }

        return next;
    }
}
