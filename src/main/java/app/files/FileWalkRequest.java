package app.files;

import java.io.File;
import java.util.Objects;

import kotlin.io.FileWalkDirection;

/**
 * The root of a file tree walk and the order in which directories are yielded.
 */
public final class FileWalkRequest {
    public final File file;
    public final FileWalkDirection order;

    public FileWalkRequest(File file, FileWalkDirection order) {
        Objects.requireNonNull(file);
        this.file = file;
        Objects.requireNonNull(order);
        this.order = order;
    }
}
