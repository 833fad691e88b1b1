package app.debug;

/**
 * One entry of a method's debug line program.
 */
public interface DebugEvent {
}
