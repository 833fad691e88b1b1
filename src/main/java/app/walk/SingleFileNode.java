/*
 * Emits its single file on the first call and null on every later call.
 */
package app.walk;

import java.io.File;

public final class SingleFileNode extends WalkNode {
    public boolean visited;

    @Override
    public final File next() {
        if (this.visited) {
            return null;
        }
        this.visited = true;
        return this.root;
    }

    public SingleFileNode(File file) {
        super(file);
    }
}
