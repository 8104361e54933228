/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override public void loadFromString(String contents) {
        Object root = new Yaml().load(contents);
        if (root != null && !(root instanceof Map)) throw new IllegalArgumentException("Top level is not a Map.");
        putAll(root == null ? Map.of() : (Map<?, ?>) root);
    }

    @Override public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toMap());
    }

    /** A file that is missing or does not parse gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception ignored) {
            // as on Paper, the caller gets what could be read: nothing
        }
        return config;
    }
}
