package app.helper

// Each set holds the settings keys that moved to one namespace, read from the private sets of
// android.provider.Settings. A set that cannot be read is null.
private fun movedKeys(settingsClass: String, field: String): Lazy<HashSet<String>?> = lazy {
    try {
        @Suppress("UNCHECKED_CAST")
        Class.forName("android.provider.Settings\$" + settingsClass).getDeclaredField(field)
            .apply { isAccessible = true }.get(null) as HashSet<String>?
    } catch (th: Throwable) {
        null
    }
}

/** Keys moved from System to Global. */
object GlobalKeys {
    @JvmField
    val keys = movedKeys("System", "MOVED_TO_GLOBAL")
}

/** Keys moved to Global (from Secure, and from System through Secure), and from Global to Secure. */
object SecureKeys {
    @JvmField
    val movedToGlobal = movedKeys("Secure", "MOVED_TO_GLOBAL")

    @JvmField
    val movedToSecureThenGlobal = movedKeys("System", "MOVED_TO_SECURE_THEN_GLOBAL")

    @JvmField
    val movedToSecure = movedKeys("Global", "MOVED_TO_SECURE")
}

/** Keys moved from System to Secure, and from Global to System. */
object SystemKeys {
    @JvmField
    val movedToSecure = movedKeys("System", "MOVED_TO_SECURE")

    @JvmField
    val movedToSystem = movedKeys("Global", "MOVED_TO_SYSTEM")
}
