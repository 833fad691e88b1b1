package app.key;

/**
 * Never instantiated: method handles cannot be written, so only empty arrays of it exist.
 */
public final class MethodHandleKey {
}
