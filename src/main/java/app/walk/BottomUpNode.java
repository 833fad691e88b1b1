package app.walk;

import java.io.File;

/**
 * Yields every child before the directory itself, so a directory comes after its contents.
 */
public final class BottomUpNode extends DirectoryNode {
    public File[] children;
    public int childIndex;
    public boolean listFailed;
    public boolean rootVisited;

    @Override
    public final File next() {
        // A failed listing is remembered so listFiles is not called again. The directory itself is
        // still yielded once.
        if (!this.listFailed && this.children == null) {
            File[] listFiles = this.root.listFiles();
            this.children = listFiles;
            if (listFiles == null) {
                this.listFailed = true;
            }
        }
        File[] fileArr = this.children;
        if (fileArr != null && this.childIndex < fileArr.length) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(fileArr);
            int i = this.childIndex;
            this.childIndex = i + 1;
            return fileArr[i];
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
