/*
 * Maps a format id to its length in code units. Only the twelve formats listed have a size, and
 * any other id throws.
 */
package format;

import static enums.FormatKind.*;

public final class Formats {
    private Formats() {}

    /**
     * The size of a format in 16-bit code units.
     */
    public static int sizeOf(int id) {
        switch (id) {
            case F10T: case F10X: case F11N: return 1;
            case F20T: case F21C: case F21T: case F22C: case F22T: return 2;
            case F30T: case F31T: case F35C: case F3RC: return 3;
            default: throw new IllegalArgumentException("Unknown format id: " + id);
        }
    }
}
