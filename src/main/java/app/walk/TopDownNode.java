/*
 * Emits its directory first, then lists children on the next call and emits each in listFiles
 * order.
 */
package app.walk;

import java.io.File;

public final class TopDownNode extends DirectoryNode {
    public File[] children;
    public int childIndex;
    public boolean rootVisited;

    @Override
    public final File next() {
        if (!this.rootVisited) {
            this.rootVisited = true;
            return this.root;
        }
        if (this.children != null && this.childIndex >= this.children.length) {
            return null;
        }
        if (this.children == null) {
            this.children = this.root.listFiles();
            // A null listing, from an unreadable path or a non-directory, or an empty one ends the
            // node right after the directory itself.
            if (this.children == null || this.children.length == 0) {
                return null;
            }
        }
        return this.children[this.childIndex++];
    }

    public TopDownNode(File file) {
        super(file);
    }
}
