package hiddenapi;

/**
 * The target a dex file is written for. The defaults give a standard 035 file for API 26 with art;
 * the fields stay mutable so that a caller can pick another target before building the writer.
 */
public final class DeviceApiInfo {
    public DexVersion dexVersion = DexVersion.DEX035;
    public int apiLevel = 26;
    public boolean isAtLeastL = true;
    public boolean odex;
    public boolean isAndroid14Or15;
    public boolean checksEnabled = true;
    public int classFlagCount;
    public int methodFlagCount;
}
