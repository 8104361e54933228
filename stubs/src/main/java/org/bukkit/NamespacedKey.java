/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    /** "ns:key", or "key" in the minecraft namespace; null when either part has other characters than [a-z0-9._-/]. */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(":");
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String key = text.substring(colon + 1);
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9._/-]+") ? new NamespacedKey(namespace, key) : null;
    }

    @Override public String toString() { return namespace + ":" + key; }
}
