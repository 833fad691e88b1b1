/*
 * Empty abstract Comparable base that declares no members of its own.
 */
package app.key;

public abstract class ComparableKey implements Comparable {
}
