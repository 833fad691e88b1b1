/*
 * Field-less debug event, identified by its class alone.
 */
package app.debug;

public final class RestartLocal implements DebugEvent {
}
