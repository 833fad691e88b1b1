/*
 * Debug event with no fields; only its type carries meaning.
 */
package app.debug;

public final class EndLocal implements DebugEvent {
}
