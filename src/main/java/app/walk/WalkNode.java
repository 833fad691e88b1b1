/*
 * Base of walk nodes: a fixed root, and next returning null once exhausted.
 */
package app.walk;

import java.io.File;

public abstract class WalkNode {
    public final File root;

    public abstract File next();

    public WalkNode(File file) {
        this.root = file;
    }
}
