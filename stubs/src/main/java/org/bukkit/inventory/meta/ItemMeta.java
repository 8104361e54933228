/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    Component displayName();
    void displayName(Component name);
    List<Component> lore();
    void lore(List<? extends Component> lore);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    Map<Enchantment, Integer> getEnchants();
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
    /** Everything the meta holds, as plain values; empty for a blank meta. */
    Map<String, Object> serialize();
}
