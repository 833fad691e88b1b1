package app.dex;

/**
 * The dex encoded_value types; flg is the value_type in the low five bits of the header byte. The
 * writer dispatches on the ordinal, so the constants keep this order.
 */
public enum Encoding {
    BOOLEAN(0x1f),
    BYTE(0x00),
    SHORT(0x02),
    CHAR(0x03),
    INT(0x04),
    FLOAT(0x10),
    LONG(0x06),
    DOUBLE(0x11),
    METHOD_TYPE(0x15),
    METHOD_HANDLE(0x16),
    STRING(0x17),
    TYPE(0x18),
    FIELD(0x19),
    METHOD(0x1a),
    ENUM(0x1b),
    ARRAY(0x1c),
    ANNOTATION(0x1d),
    NULL(0x1e);

    public final int flg;

    Encoding(int flg) {
        this.flg = flg;
    }
}
