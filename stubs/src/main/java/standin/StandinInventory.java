/*
 * Stand-in Paper server (not Paper): a chest or player inventory, slot by slot.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Adding a null stack throws NullPointerException at the clone call, where Paper rejects it with
 * IllegalArgumentException.
 */
public class StandinInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandinInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        items = new ItemStack[size];
    }

    public String getTitle() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() ? null : item; }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public InventoryType getType() { return type; }
    @Override public List<HumanEntity> getViewers() { return viewers; }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < added.length; i++) {
            ItemStack rest = added[i].clone();
            for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                if (rest.isSimilar(items[slot])) {
                    int moved = Math.min(rest.getAmount(), rest.getMaxStackSize() - items[slot].getAmount());
                    if (moved <= 0) continue;
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                if (items[slot] != null) continue;
                items[slot] = rest.clone();
                items[slot].setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                rest.setAmount(rest.getAmount() - items[slot].getAmount());
            }
            if (rest.getAmount() > 0) leftover.put(i, rest);
        }
        return leftover;
    }
}
