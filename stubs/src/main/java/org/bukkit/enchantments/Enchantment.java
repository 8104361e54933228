/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment FORTUNE = new Enchantment("fortune");
    public static final Enchantment MENDING = new Enchantment("mending");
    public static final Enchantment LURE = new Enchantment("lure");

    private final NamespacedKey key;

    private Enchantment(String name) {
        key = new NamespacedKey("minecraft", name);
        BY_NAME.put(name, this);
    }

    public NamespacedKey getKey() { return key; }

    /** The stand-in knows its enchantments by their key names, in any case. */
    public static Enchantment getByName(String name) { return BY_NAME.get(name.toLowerCase(Locale.ROOT)); }

    @Override public String toString() { return key.toString(); }
}
