/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {
    T get(NamespacedKey key);

    Registry<Enchantment> ENCHANTMENT = key -> "minecraft".equals(key.getNamespace()) ? Enchantment.getByName(key.getKey()) : null;
}
