/*
 * Walks a file tree lazily with a stack of nodes, the innermost directory on top. advance asks the
 * top node for its next file, pushes a new node when that file is a subdirectory and pops
 * exhausted nodes; hasNext and next both go through advance and cache its result. A start path
 * that is neither a directory nor a regular file gives an empty walk.
 */
package app.walk;

import kotlin.jvm.internal.markers.KMappedMarker;
import app.files.FileWalkRequest;

import com.v7878.foreign.o_2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FileTreeIterator implements Iterator, KMappedMarker {
    public File nextFile;
    public final FileWalkRequest request;
    public final ArrayDeque stack;
    /**
     * 0 means not yet computed, 1 a file waiting in nextFile, 2 finished and 3 advance in
     * progress; an exception inside advance leaves 3, which hasNext rejects.
     */
    public int state;

    public FileTreeIterator(FileWalkRequest request) {
        this.request = request;
        this.stack = new ArrayDeque<WalkNode>();
        File file = request.file;
        if (file.isDirectory()) {
            this.stack.push(createWalker(file));
        } else if (file.isFile()) {
            this.stack.push(new SingleFileNode(file));
        } else {
            this.state = 2;
        }
    }

    public final DirectoryNode createWalker(File file) {
        // Ordinal 0 walks top-down and 1 bottom-up; any other ordinal throws.
        int ordinal = this.request.order.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                return new BottomUpNode(file);
            }
            throw new o_2();
        }
        return new TopDownNode(file);
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int state = this.state;
        if (state == 0) {
            return advance();
        }
        if (state != 1) {
            if (state == 2) {
                return false;
            }
            throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
        }
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int state = this.state;
        if (state == 1) {
            this.state = 0;
            return this.nextFile;
        } else if (state == 2 || !advance()) {
            throw new NoSuchElementException();
        } else {
            this.state = 0;
            return this.nextFile;
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final boolean advance() {
        File next;
        this.state = 3;
        while (true) {
            WalkNode walkNode = (WalkNode) this.stack.peek();
            if (walkNode == null) {
                next = null;
                break;
            }
            next = walkNode.next();
            if (next != null) {
                // A subdirectory is pushed rather than returned here, so its own node emits it
                // first or last. For example, top-down on d holding file f returns d, then f, then
                // pops and finishes.
                if (next.equals(walkNode.root) || !next.isDirectory() || this.stack.size() >= Integer.MAX_VALUE) {
                    break;
                }
                this.stack.push(createWalker(next));
            } else {
                this.stack.pop();
            }
        }
        if (next != null) {
            this.nextFile = next;
            this.state = 1;
        } else {
            this.state = 2;
        }
        return this.state == 1;
    }
}
