/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    /** Merges into like stacks up to the max stack size, then fills empty slots; returns what did not fit. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void clear();
    InventoryHolder getHolder();
    InventoryType getType();
    List<HumanEntity> getViewers();
}
