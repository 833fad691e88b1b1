package dex.writer;

import app.key.MethodKey;
import app.model.MethodId;

/**
 * A method definition together with its method id and its code item, which is null for a method
 * without code.
 */
public final class MethodItem {
    public final MethodId key;
    public final MethodKey entry;
    public final CodeItemKey code;

    public MethodItem(MethodId key, MethodKey entry, CodeItemKey code) {
        this.key = key;
        this.entry = entry;
        this.code = code;
    }
}
