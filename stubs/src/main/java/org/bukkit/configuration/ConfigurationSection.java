/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by dotted path; nested maps become sections, maps inside lists stay maps. Only the root's defaults are read. */
public class ConfigurationSection {
    /**
     * Unlike Bukkit, where ConfigurationSection is an interface implemented by MemorySection, this
     * is a plain class, and its sections keep no link to their parent or root.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public Object get(String path) { return get(path, defaults == null ? null : defaults.get(path)); }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot >= 0) value = value instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), null) : null;
        return value == null ? def : value;
    }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, value);
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = createSection(path.substring(0, dot));
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The stand-in lists the top keys of this section only, whatever deep says. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isList(String path) { return get(path) instanceof List; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path, long def) { return get(path, def) instanceof Number number ? number.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) if (item instanceof String || item instanceof Number || item instanceof Boolean) result.add(item.toString());
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) if (item instanceof Map<?, ?> map) result.add(map);
        }
        return result;
    }

    protected void putAll(Map<?, ?> map) {
        values.clear();
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) createSection(key.toString()).putAll(child);
            else values.put(key.toString(), value);
        });
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
