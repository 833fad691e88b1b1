package app.debug;

/**
 * Carries no file name, so the writer refuses it.
 */
public final class SetFile implements DebugEvent {
}
