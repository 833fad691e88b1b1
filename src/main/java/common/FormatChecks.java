/*
 * Tells whether a format id names one of the two switch payload formats.
 */
package common;

import enums.FormatKind;

public final class FormatChecks {
    private FormatChecks() {}

    public static boolean isPayload(int id) {
        return id == FormatKind.PACKED_PAYLOAD || id == FormatKind.SPARSE_PAYLOAD;
    }
}
