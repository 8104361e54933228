/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, main class, version, commands and each permission's default (true, op or false). */
public class PluginDescriptionFile {
    private final Map<?, ?> yml;
    private final Map<String, String> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(String pluginYml) {
        yml = new Yaml().load(pluginYml);
        if (yml.get("permissions") instanceof Map<?, ?> map) {
            map.forEach((name, value) -> permissions.put(name.toString(),
                String.valueOf(value instanceof Map<?, ?> permission ? Objects.requireNonNullElse(permission.get("default"), "op") : "op")));
        }
    }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }

    @SuppressWarnings("unchecked")
    public Set<String> getCommands() {
        return yml.get("commands") instanceof Map<?, ?> map ? (Set<String>) map.keySet() : Set.of();
    }

    public Map<String, String> getPermissionDefaults() { return permissions; }
}
