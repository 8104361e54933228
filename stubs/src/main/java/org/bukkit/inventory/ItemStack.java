/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.Yaml;
import standin.inventory.CraftMetaItem;

/**
 * Unlike Paper, setItemMeta always stores a copy and returns true, serialize writes no data
 * version and always writes the amount, and toString gives "amount x TYPE" followed by the plain
 * display name.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !meta.serialize().isEmpty(); }

    /** A copy: changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override public boolean equals(Object other) {
        return other instanceof ItemStack item && amount == item.amount && isSimilar(item);
    }

    @Override public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (hasItemMeta()) map.put("meta", meta.serialize());
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
            map.get("amount") instanceof Number amount ? amount.intValue() : 1);
        if (map.get("meta") instanceof Map<?, ?> meta) item.meta = new CraftMetaItem(meta);
        return item;
    }

    /** The stand-in's bytes are the serialized map written as YAML. */
    public byte[] serializeAsBytes() { return new Yaml().dump(serialize()).getBytes(StandardCharsets.UTF_8); }

    public static ItemStack deserializeBytes(byte[] bytes) {
        return deserialize(new Yaml().load(new String(bytes, StandardCharsets.UTF_8)));
    }

    @Override public String toString() {
        Component name = meta == null ? null : meta.displayName();
        return amount + " x " + type + (name == null ? "" : " \"" + PlainTextComponentSerializer.plainText().serialize(name) + "\"");
    }
}
