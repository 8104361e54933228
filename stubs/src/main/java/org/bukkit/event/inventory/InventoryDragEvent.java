/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** Named by Triumph GUI's listeners; the stand-in never fires it. */
public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) { super(view); }
}
