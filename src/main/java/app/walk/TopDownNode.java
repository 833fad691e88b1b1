package app.walk;

import java.io.File;

/**
 * Yields the directory first, then its children in listing order.
 */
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
        File[] fileArr = this.children;
        if (fileArr != null && this.childIndex >= fileArr.length) {
            return null;
        }
        if (fileArr == null) {
            File[] listFiles = this.root.listFiles();
            this.children = listFiles;
            // An empty or unlistable directory ends right after the root. A null listing leaves
            // children null, but the iterator pops the node on that null, so the listing is not
            // retried.
            if (listFiles == null || listFiles.length == 0) {
                return null;
            }
        }
        File[] fileArr2 = this.children;
        kotlin.jvm.internal.Intrinsics.checkNotNull(fileArr2);
        int i = this.childIndex;
        this.childIndex = i + 1;
        return fileArr2[i];
    }

    public TopDownNode(File file) {
        super(file);
    }
}
