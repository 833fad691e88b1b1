/*
 * Debug event that holds nothing; its class is its meaning.
 */
package app.debug;

public final class StartLocal implements DebugEvent {
}
