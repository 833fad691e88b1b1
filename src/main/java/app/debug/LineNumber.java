/*
 * Debug line program entry that holds one source line number and nothing else.
 */
package app.debug;

public final class LineNumber implements DebugEvent {
    public final int line;

    public LineNumber(int line) {
        this.line = line;
    }
}
