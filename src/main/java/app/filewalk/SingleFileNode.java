/*
 * Walk node for a root that is a plain file: it returns that file once and then null, so the walk
 * emits exactly one item.
 */
package app.filewalk;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class SingleFileNode extends WalkNode {

    public boolean visited;

    @Nullable
    @Override
    public File nextFile() {
        if (this.visited) {
            return null;
        } else {
            this.visited = true;
            return super.file;
        }
    }

    public SingleFileNode(File rootFile) {
        super(rootFile);
    }
}
