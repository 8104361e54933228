/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Unlike Paper, init is public, onLoad and getResource are absent, getCommand finds only exact
 * plugin.yml command names with no aliases or plugin-name prefix, saveResource skips an existing
 * file without logging a warning, and getProvidingPlugin searches the plugin manager's list
 * instead of asking the class's plugin class loader.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the stand-in server right after it builds the plug-in from plugin.yml. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = logger;
        description.getCommands().forEach(name -> commands.put(name, new PluginCommand(name)));
    }

    public void onEnable() {}
    public void onDisable() {}

    /** Disabling clears the flag before onDisable runs. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public boolean isEnabled() { return enabled; }
    @Override public String getName() { return description.getName(); }
    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** config.yml from the data folder, over the jar's config.yml as defaults. */
    public void reloadConfig() {
        YamlConfiguration fresh = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        URL bundled = loader.findResource("config.yml");
        if (bundled != null) {
            YamlConfiguration defaults = new YamlConfiguration();
            try (InputStream in = bundled.openStream()) {
                defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            fresh.setDefaults(defaults);
        }
        config = fresh;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file of the jar into the data folder; an existing file is replaced only when asked. */
    public void saveResource(String path, boolean replace) {
        URL resource = loader.findResource(path);
        if (resource == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File target = new File(dataFolder, path);
        if (target.exists() && !replace) return;
        target.getParentFile().mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The enabled plug-in whose classes share the given class's loader. */
    @SuppressWarnings("unchecked")
    public static <T extends JavaPlugin> T getProvidingPlugin(Class<?> clazz) {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin.getClass().getClassLoader() == clazz.getClassLoader()) return (T) plugin;
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }
}
