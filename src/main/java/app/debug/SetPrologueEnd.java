/*
 * Debug event without fields; the writer recognises it by type.
 */
package app.debug;

public final class SetPrologueEnd implements DebugEvent {
}
