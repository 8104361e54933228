/*
 * Stand-in Paper server (not Paper): a player with a name, a UUID made from that name, op, a place in
 * the world, a 36-slot inventory, an open inventory view and the stack on the cursor.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID id;
    private final Location location;
    private final StandinInventory inventory;
    boolean online;
    boolean playedBefore;
    boolean op;
    private InventoryView view;
    private ItemStack cursor;

    StandinPlayer(StandinServer server, String name, int spawnOffset) {
        this.server = server;
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        location = new Location(server, spawnOffset, 64, 0);
        inventory = new StandinInventory(null, InventoryType.PLAYER, 36, name);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return location; }
    @Override public World getWorld() { return server; }
    @Override public Inventory getInventory() { return inventory; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isSleeping() { return false; }
    @Override public void updateInventory() {}
    @Override public void sendMessage(Component message) { server.show("[to " + name + "]", message); }
    @Override public boolean hasPermission(String permission) { return op || server.isDefaultPermission(permission); }
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { server.print("[sound " + name + "] " + sound); }

    public InventoryView getOpenView() { return view; }
    public ItemStack getCursor() { return cursor; }

    /** Fires a cancellable open event; a cancelled open leaves nothing open and returns null. */
    @Override public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView opened = new InventoryView(top, this);
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        server.callEvent(event);
        if (event.isCancelled()) return null;
        top.getViewers().add(this);
        return view = opened;
    }

    /** The stack on the cursor goes back into the inventory, and what does not fit drops. */
    @Override public void closeInventory() {
        if (view == null) return;
        InventoryView closed = view;
        view = null;
        server.callEvent(new InventoryCloseEvent(closed));
        closed.getTopInventory().getViewers().remove(this);
        if (cursor != null) give(cursor);
        cursor = null;
    }

    /** Into the inventory; what does not fit drops at the player's feet. */
    void give(ItemStack item) { inventory.addItem(item).values().forEach(rest -> server.dropItemNaturally(location, rest)); }

    /** A raw slot counts through the open inventory, then this player's own. Unless cancelled, slot and cursor swap. */
    void click(int rawSlot) {
        if (view == null) throw new IllegalStateException(name + " has no open inventory");
        int topSize = view.getTopInventory().getSize();
        Inventory clicked = rawSlot < topSize ? view.getTopInventory() : inventory;
        int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        ItemStack current = clicked.getItem(slot);
        InventoryAction action = cursor == null ? current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL
            : current == null ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR;
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, action);
        server.callEvent(event);
        if (event.isCancelled()) return;
        clicked.setItem(slot, cursor);
        cursor = current;
    }
}
