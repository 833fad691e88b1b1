package ref;

/**
 * An instruction that refers to a pool item. The type codes are ordinal plus one.
 */
public interface ReferenceInstruction {
    int STRING = 1;
    int TYPE = 2;
    int PROTO = 3;
    int FIELD = 4;
    int METHOD = 5;

    int referenceType();

    Object reference();
}
