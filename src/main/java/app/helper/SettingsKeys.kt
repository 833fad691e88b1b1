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

/** first and second moved to Global (from Secure, and from System through Secure); third moved from Global to Secure. */
object SecureKeys {
    @JvmField
    val first = movedKeys("Secure", "MOVED_TO_GLOBAL")

    @JvmField
    val second = movedKeys("System", "MOVED_TO_SECURE_THEN_GLOBAL")

    @JvmField
    val third = movedKeys("Global", "MOVED_TO_SECURE")
}

/** first moved from System to Secure; second moved from Global to System. */
object SystemKeys {
    @JvmField
    val first = movedKeys("System", "MOVED_TO_SECURE")

    @JvmField
    val second = movedKeys("Global", "MOVED_TO_SYSTEM")
}
