/*
 * Adds a second pool reference and its type code, for instructions that refer to two items at
 * once.
 */
package ref;

public interface DualReferenceInstruction {
    int referenceType2();

    Object reference2();
}
