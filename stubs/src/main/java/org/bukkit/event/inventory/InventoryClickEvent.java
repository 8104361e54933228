/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, uncancelling sets the result to DEFAULT, not ALLOW, and there is no click type,
 * raw slot or cursor.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final Inventory clickedInventory;
    private final int slot;
    private final InventoryAction action;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, InventoryAction action) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.action = action;
    }

    public HumanEntity getWhoClicked() { return getPlayer(); }
    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return slot; }
    public InventoryAction getAction() { return action; }
    public ItemStack getCurrentItem() { return clickedInventory.getItem(slot); }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
    @Override public boolean isCancelled() { return result == Result.DENY; }
    @Override public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.DEFAULT; }
}
