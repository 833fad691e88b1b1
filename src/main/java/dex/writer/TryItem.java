package dex.writer;

import app.key.TryBlock;

/**
 * A try range (start and length in code units) and the handler it jumps to.
 */
public final class TryItem {
    public final TryBlock range;
    public final HandlerKey handler;

    public TryItem(TryBlock range, HandlerKey handler) {
        this.range = range;
        this.handler = handler;
    }
}
