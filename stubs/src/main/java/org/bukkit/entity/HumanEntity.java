/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {
    Inventory getInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    boolean isSleeping();
}
