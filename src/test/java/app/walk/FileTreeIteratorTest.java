/*
 * Walks small temporary trees with FileTreeIterator, recording each visited path relative to the
 * root. It checks top-down order, where a directory comes before its contents, and bottom-up
 * order, where contents come before the directory. Other cases: an empty directory or a plain file
 * yields only the root, a missing root yields nothing, and the iterator refuses next past the end
 * and refuses remove.
 */
package app.walk;

import static org.junit.Assert.*;

import app.files.FileWalkRequest;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.io.FileWalkDirection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTreeIteratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> walk(File root, FileWalkDirection order) {
        List<String> out = new ArrayList<>();
        Iterator<?> it = new FileTreeIterator(new FileWalkRequest(root, order));
        while (it.hasNext()) {
            // The root relativizes to the empty string, so "" in the expected lists stands for the
            // root itself.
            out.add(root.toPath().relativize(((File) it.next()).toPath()).toString());
        }
        return out;
    }

    @Test
    public void walksTreeInBothOrders() throws Exception {
        File root = tmp.getRoot();
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/f.txt").createNewFile());
        assertTrue(new File(root, "a/g.txt").createNewFile());
        // siblings come in listFiles order
        boolean bFirst = new File(root, "a").listFiles()[0].getName().equals("b");
        // Which expected list applies is chosen from the actual first child of a, so the test
        // holds under either sibling order.
        assertEquals(bFirst ? Arrays.asList("", "a", "a/b", "a/b/f.txt", "a/g.txt")
                : Arrays.asList("", "a", "a/g.txt", "a/b", "a/b/f.txt"), walk(root, FileWalkDirection.TOP_DOWN));
        assertEquals(bFirst ? Arrays.asList("a/b/f.txt", "a/b", "a/g.txt", "a", "")
                : Arrays.asList("a/g.txt", "a/b/f.txt", "a/b", "a", ""), walk(root, FileWalkDirection.BOTTOM_UP));
    }

    @Test
    public void emptyMissingAndPlainRoots() throws Exception {
        File empty = tmp.newFolder("e");
        assertEquals(Arrays.asList(""), walk(empty, FileWalkDirection.TOP_DOWN));
        assertEquals(Arrays.asList(""), walk(empty, FileWalkDirection.BOTTOM_UP));
        File plain = tmp.newFile("p.txt");
        // A plain file as root is yielded on its own, with nothing to descend into.
        assertEquals(Arrays.asList(""), walk(plain, FileWalkDirection.BOTTOM_UP));
        // The root here does not exist, so the iterator is empty from the start.
        Iterator<?> it = new FileTreeIterator(new FileWalkRequest(new File(empty, "none"), FileWalkDirection.TOP_DOWN));
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        assertThrows(UnsupportedOperationException.class, it::remove);
    }
}
