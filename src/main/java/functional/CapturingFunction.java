package functional;

import app.key.FieldKey;
import app.key.Label;
import app.key.MemberKey;
import dex.writer.FieldItemRange;

import java.util.function.Function;

/**
 * A function bound to one captured value. Kind 1 pairs a field definition (whose owner is the
 * field type) with its field id in the captured class.
 */
public final class CapturingFunction implements Function {
    public final int id;
    public final Object captured;

    public CapturingFunction(int id, Object captured) {
        this.id = id;
        this.captured = captured;
    }

    @Override
    public Object apply(Object o) {
        MemberKey field = (MemberKey) o;
        return new FieldItemRange(new FieldKey((Label) captured, field.name, field.owner), field);
    }
}
