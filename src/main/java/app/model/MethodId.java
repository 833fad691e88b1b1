/*
 * Names a method by owner Label, name and ProtoItem, all required non-null. getDeclaringClass
 * overrides the DexUtils method to return owner. toString gives owner->name followed by the
 * proto's text.
 */
package app.model;

import app.hook.util.DexUtils;
import app.key.Label;
import app.key.ProtoItem;

import java.util.Objects;

/**
 * Identifies a method by declaring class, name and prototype. compareTo, equals and hashCode all
 * use these three fields, and compareTo checks them in the order owner, name, proto.
 */
public final class MethodId extends DexUtils implements Comparable {
    public final Label owner;
    public final String name;
    public final ProtoItem proto;

    public MethodId(Label owner, String name, ProtoItem proto) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        Objects.requireNonNull(name);
        this.name = name;
        Objects.requireNonNull(proto);
        this.proto = proto;
        // Called last, so all three fields are assigned before it runs.
        verifyDeclaringClass();
    }

    @Override
    public final int compareTo(Object o) {
        MethodId other = (MethodId) o;
        if (other == this) {
            return 0;
        }
        int ownerOrder = owner.compareTo(other.owner);
        if (ownerOrder != 0) {
            return ownerOrder;
        }
        int nameOrder = name.compareTo(other.name);
        // Example: Object.<init> against Object.toString share an owner; '<' sorts below 't', so
        // the protos are never compared.
        return nameOrder != 0 ? nameOrder : proto.compareTo(other.proto);
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MethodId) {
            MethodId methodId = (MethodId) o;
            return Objects.equals(this.owner, methodId.owner) && Objects.equals(this.name, methodId.name) && Objects.equals(this.proto, methodId.proto);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.owner, this.name, this.proto);
    }

    @Override
    public final Label getDeclaringClass() {
        return this.owner;
    }

    public final String toString() {
        // WriteDex's objectInit prints as Ljava/lang/Object;-><init>()V.
        return this.owner + "->" + this.name + this.proto;
    }
}
