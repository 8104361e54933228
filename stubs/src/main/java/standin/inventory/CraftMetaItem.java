/*
 * Stand-in Paper server (not Paper): the item meta of the stand-in. It keeps display name, lore,
 * enchantments and persistent data, and is its own persistent data container. Triumph GUI finds this
 * class beside the server's class and reads its fields displayName and lore by reflection.
 */
package standin.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps item meta in plain maps and round-trips it through serialize, which clone, equals and
 * hashCode also rely on.
 */
public class CraftMetaItem implements ItemMeta, PersistentDataContainer {
    private static final GsonComponentSerializer JSON = GsonComponentSerializer.gson();

    private Component displayName;
    private List<Component> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Map<String, Object> data = new TreeMap<>();

    public CraftMetaItem() {}

    /** Reads what serialize wrote. */
    public CraftMetaItem(Map<?, ?> map) {
        if (map.get("name") instanceof String name) displayName = JSON.deserialize(name);
        if (map.get("lore") instanceof List<?> lines) lore = lines.stream().map(line -> JSON.deserialize(line.toString())).toList();
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((name, level) -> enchants.put(Enchantment.getByName(name.toString()), ((Number) level).intValue()));
        }
        if (map.get("data") instanceof Map<?, ?> values) values.forEach((key, value) -> data.put(key.toString(), value));
    }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("name", JSON.serialize(displayName));
        if (lore != null) map.put("lore", lore.stream().map(JSON::serialize).toList());
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.getKey().getKey(), level));
            map.put("enchants", levels);
        }
        if (!data.isEmpty()) map.put("data", new LinkedHashMap<>(data));
        return map;
    }

    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { displayName = name; }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> lines) { lore = lines == null ? null : List.copyOf(lines); }

    /**
     * Always stores the level and returns true, ignoring ignoreLevelRestriction, whereas Bukkit
     * rejects out-of-range levels unless told to ignore them and reports whether the meta changed.
     */
    @Override public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return this; }

    /**
     * Stores the value unconverted, unlike Bukkit, which stores type.toPrimitive(value).
     */
    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key.toString(), value); }

    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object stored = data.get(key.toString());
        return stored == null ? null : type.fromPrimitive(stored);
    }

    @Override public void remove(NamespacedKey key) { data.remove(key.toString()); }

    @Override public CraftMetaItem clone() { return new CraftMetaItem(serialize()); }
    @Override public boolean equals(Object other) { return other instanceof CraftMetaItem meta && serialize().equals(meta.serialize()); }
    @Override public int hashCode() { return serialize().hashCode(); }
}
