/*
 * Empty abstract Comparable base with no members of its own.
 */
package app.key;

public abstract class TypeKey implements Comparable {
}
