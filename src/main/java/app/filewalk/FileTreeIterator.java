/*
 * Depth-first file walk over a stack holding one node per directory being visited. Each
 * computeNext() asks the top node for its next file, pops exhausted nodes and pushes a node for
 * each child directory until it reaches something to emit. The node type picked from the walk
 * direction decides whether a directory comes before or after its contents.
 */
package app.filewalk;

import java.io.File;
import java.util.ArrayDeque;

import kotlin.io.FileWalkDirection;
import org.jetbrains.annotations.NotNull;

public final class FileTreeIterator extends kotlin.collections.AbstractIterator {

    @NotNull
    public final FileTree walk;

    @NotNull
    public final ArrayDeque stack;

    public FileTreeIterator(@NotNull FileTree walk) {
        this.walk = walk;
        this.stack = new ArrayDeque();
        File root = (File) walk.root;
        // A root that is neither a directory nor a file gives an empty iteration.
        if (root.isDirectory()) {
            this.stack.push(this.newWalkNode(root));
        } else if (root.isFile()) {
            this.stack.push(new SingleFileNode(root));
        } else {
            done();
        }

    }

    @Override
    public final void computeNext() {
        File rootFile;
        do {
            WalkNode topNode = (WalkNode) this.stack.peek();
            if (topNode == null) {
                rootFile = null;
                break;
            }

            rootFile = topNode.nextFile();
            if (rootFile == null) {
                this.stack.pop();
            } else {
                // A node returning its own directory means that directory is emitted now rather
                // than entered again. The size check caps the depth, so a directory at the cap is
                // emitted without being entered.
                if (rootFile.equals(topNode.file) || !rootFile.isDirectory() || this.stack.size() >= Integer.MAX_VALUE) {
                    break;
                }

                this.stack.push(this.newWalkNode(rootFile));
            }
        } while (true);

        if (rootFile != null) {
            setNext(rootFile);
        } else {
            done();
        }

    }

    public final DirectoryNode newWalkNode(File rootDir) {
        switch (((FileWalkDirection) walk.direction).ordinal()) {
            case 0:
                return new TopDownNode(rootDir);
            case 1:
                return new BottomUpNode(rootDir);
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
