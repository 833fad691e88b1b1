package dex.writer;

/**
 * A call site id. None is ever collected, and writing one is refused.
 */
public final class CallSiteItem {
}
