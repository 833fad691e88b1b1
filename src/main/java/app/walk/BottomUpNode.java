/*
 * Emits each child of its directory in listFiles order, then the directory itself last; children
 * are listed on the first call.
 */
package app.walk;

import java.io.File;

public final class BottomUpNode extends DirectoryNode {
    public File[] children;
    public int childIndex;
    public boolean listFailed;
    public boolean rootVisited;

    @Override
    public final File next() {
        if (!this.listFailed && this.children == null) {
            this.children = this.root.listFiles();
            // listFailed stops a null listing from being retried on every call; the directory is
            // still emitted once afterwards.
            if (this.children == null) {
                this.listFailed = true;
            }
        }
        if (this.children != null && this.childIndex < this.children.length) {
            return this.children[this.childIndex++];
        } else if (this.rootVisited) {
            return null;
        } else {
            this.rootVisited = true;
            return this.root;
        }
    }

    public BottomUpNode(File file) {
        super(file);
    }
}
