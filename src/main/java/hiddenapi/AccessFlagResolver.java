package hiddenapi;

import java.util.EnumMap;
import java.util.Map;

/**
 * The opcode values allowed for a dex version and device. Every defined opcode has the same value
 * from dex 035 and API 1 on, so the table holds each one.
 */
public final class AccessFlagResolver {
    public final DexVersion dexVersion;
    public final DeviceApiInfo options;
    public final Map<HiddenApiKind, Integer> opcodeValues = new EnumMap<>(HiddenApiKind.class);

    public AccessFlagResolver(DexVersion dexVersion, DeviceApiInfo options) {
        this.dexVersion = dexVersion;
        this.options = options;
        for (HiddenApiKind opcode : HiddenApiKind.values()) {
            opcodeValues.put(opcode, opcode.value);
        }
    }
}
