/*
 * Common base for the top-down and bottom-up directory nodes.
 */
package app.walk;

import java.io.File;

public abstract class DirectoryNode extends WalkNode {
    public DirectoryNode(File file) {
        super(file);
    }
}
