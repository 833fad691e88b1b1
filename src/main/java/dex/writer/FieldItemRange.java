package dex.writer;

import app.key.FieldKey;
import app.key.MemberKey;

/**
 * A field definition together with its field id.
 */
public final class FieldItemRange {
    public final FieldKey key;
    public final MemberKey entry;

    public FieldItemRange(FieldKey key, MemberKey entry) {
        this.key = key;
        this.entry = entry;
    }
}
