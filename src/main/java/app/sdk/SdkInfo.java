package app.sdk;

/**
 * The device API level, or null where it cannot be read (outside Android).
 */
public final class SdkInfo {
    public static final Integer apiLevel;

    static {
        Integer level;
        try {
            level = android.os.Build.VERSION.SDK_INT;
        } catch (Throwable th) {
            level = null;
        }
        apiLevel = level;
    }
}
