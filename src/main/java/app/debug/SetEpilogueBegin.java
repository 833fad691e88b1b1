/*
 * Debug event with no data; its type is the whole content.
 */
package app.debug;

public final class SetEpilogueBegin implements DebugEvent {
}
