/*
 * Common base for walk nodes that stand for a directory.
 */
package app.filewalk;

import java.io.File;

public abstract class DirectoryNode extends WalkNode {

    public DirectoryNode(File rootDir) {
        super(rootDir);
    }
}
