/*
 * Holds a return type and a copied list of parameter Labels. shorty() condenses them through
 * DexUtils.shortyOf, compareTo orders them, and toString prints the descriptor form. MethodId uses
 * a ProtoItem as the last part of its identity and ordering.
 */
package app.key;

import app.hook.util.DexUtils;

import java.util.List;
import java.util.Objects;

/**
 * A method prototype. compareTo follows the dex proto_id order: return type, then the parameter
 * types one by one, a shorter prefix first.
 */
public final class ProtoItem extends ComparableKey {
    public final Label returnType;
    public final List parameters;

    public ProtoItem(Label returnType, List parameters) {
        Objects.requireNonNull(returnType);
        this.returnType = returnType;
        // Copied, because callers may pass a view such as a MappedList.
        this.parameters = List.copyOf(parameters);
    }

    /**
     * The return type's shorty comes first, then one shortyOf result per parameter, in order.
     */
    public final String shorty() {
        StringBuilder sb = new StringBuilder(this.parameters.size() + 1);
        sb.append(DexUtils.shortyOf(this.returnType.descriptor));
        // This is an unchecked view: a parameter that is not a Label throws ClassCastException
        // here.
        for (Label p : (List<Label>) this.parameters) {
            sb.append(DexUtils.shortyOf(p.descriptor));
        }
        return sb.toString();
    }

    @Override
    public final int compareTo(Object o) {
        ProtoItem other = (ProtoItem) o;
        if (other == this) {
            return 0;
        }
        int compare = this.returnType.compareTo(other.returnType);
        if (compare != 0) {
            return compare;
        }
        // Example: (I)V against (IJ)V ties on the return type and on I, then the size check gives
        // 1 < 2, so -1.
        int size = Math.min(this.parameters.size(), other.parameters.size());
        for (int i = 0; i < size; i++) {
            compare = ((Label) this.parameters.get(i)).compareTo(other.parameters.get(i));
            if (compare != 0) {
                return compare;
            }
        }
        return Integer.compare(this.parameters.size(), other.parameters.size());
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ProtoItem) {
            ProtoItem protoItem = (ProtoItem) o;
            // This is List.equals on the copies, so parameter order matters.
            return Objects.equals(this.returnType, protoItem.returnType) && Objects.equals(this.parameters, protoItem.parameters);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.returnType, this.parameters);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (Object p : this.parameters) {
            sb.append(p);
        }
        return sb.append(')').append(this.returnType).toString();
    }
}
