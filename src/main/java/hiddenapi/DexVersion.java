package hiddenapi;

/**
 * Dex file versions with the API levels each may target. The ordinal matters: the writer picks
 * the header size by it (0, 7, 8 and 9 have their own sizes).
 */
public enum DexVersion {
    DEX041("dex\n041", 35, 37),
    DEX040("dex\n040", 35, 37),
    DEX039("dex\n039", 28, 37),
    DEX038("dex\n038", 26, 37),
    DEX037("dex\n037", 24, 37),
    // Never shipped, so its range is empty and every target api is refused.
    DEX036("dex\n036", 38, 37),
    DEX035("dex\n035", -1, 37),
    DEX013("dex\n013", -1, 0),
    DEX009("dex\n009", -1, 0),
    CDEX001("cdex001", 28, 37);

    /**
     * The 8 magic bytes (the text above and a 0 byte) read as a little-endian long.
     */
    public final long magic;
    public final int minApi;
    public final int maxApi;

    DexVersion(String magic, int minApi, int maxApi) {
        long value = 0;
        for (int i = magic.length() - 1; i >= 0; i--) {
            value = value << 8 | magic.charAt(i);
        }
        this.magic = value;
        this.minApi = minApi;
        this.maxApi = maxApi;
    }
}
