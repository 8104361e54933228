/*
 * Stand-in Paper server (not Paper): loads plug-in jars, ticks, fires events, keeps players, commands,
 * services and one world, and writes what a player, the console or everyone would see as plain lines.
 * Main drives it from a console; tests call the same public methods and tick by hand.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import io.papermc.paper.event.player.AsyncChatEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import standin.inventory.CraftMetaItem;

/**
 * Unlike Paper, handlers run in registration order with no event priority, and a drop is only
 * printed, never spawned.
 */
public class StandinServer implements Server, PluginManager, ServicesManager, ItemFactory, World {
    private record Registration(Listener listener, Method method, Plugin plugin, boolean ignoreCancelled) {}

    private final File root;
    private final Consumer<String> out;
    private final Scheduler scheduler;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(Component message) { show("[console]", message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private boolean stopped;

    /** The server's folder holds plugins/, and each plug-in's data folder is plugins/<name>/. */
    public StandinServer(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        scheduler = new Scheduler(this::print);
        Bukkit.setServer(this);
    }

    public synchronized void print(String line) { out.accept(line); }

    /** One line of plain text, then a line for each click event in the message. */
    void show(String prefix, Component message) {
        Set<ClickEvent> clicks = new LinkedHashSet<>();
        collectClicks(message, clicks);
        synchronized (this) {
            print(prefix + " " + PlainTextComponentSerializer.plainText().serialize(message));
            clicks.forEach(click -> print("[click " + click.action().name().toLowerCase(Locale.ROOT) + ": " + click.value() + "]"));
        }
    }

    private static void collectClicks(Component component, Set<ClickEvent> clicks) {
        if (component.clickEvent() != null) clicks.add(component.clickEvent());
        component.children().forEach(child -> collectClicks(child, clicks));
    }

    // --- plug-ins ---

    public void loadPlugins() {
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Paper orders plug-ins by their declared dependencies and enables them after all are
        // loaded. Here sorted file names decide the order, and load enables each one at once.
        Arrays.sort(jars);
        for (File jar : jars) load(jar);
    }

    /** Loads and enables a plug-in from a jar, or from a folder of classes whose plugin.yml lies at its top. */
    public JavaPlugin load(File source) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
            PluginDescriptionFile description;
            try (InputStream in = Objects.requireNonNull(loader.findResource("plugin.yml"), "no plugin.yml").openStream()) {
                description = new PluginDescriptionFile(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader, logger(description.getName()));
            permissionDefaults.putAll(description.getPermissionDefaults());
            plugins.add(plugin);
            print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                print("[SEVERE] Error occurred while enabling " + description.getName() + ": " + e);
                disable(plugin);
            }
            return plugin;
        } catch (Exception e) {
            print("[SEVERE] Could not load " + source + ": " + e);
            return null;
        }
    }

    private Logger logger(String name) {
        Logger logger = new Logger(name, null) {};
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** isEnabled turns false before onDisable; its tasks are cancelled and further scheduling throws. */
    public void disable(JavaPlugin plugin) {
        print("[INFO] Disabling " + plugin.getName());
        // Paper also unregisters the plug-in's listeners and services. Here its services stay
        // registered, and its handlers stay listed, only skipped while it is disabled.
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
    }

    public void stop() {
        print("[INFO] Stopping the server");
        scheduler.awaitAsync();
        // Paper disables plug-ins in reverse load order; this loop goes in load order.
        for (JavaPlugin plugin : plugins) if (plugin.isEnabled()) disable(plugin);
        stopped = true;
    }

    public boolean isStopped() { return stopped; }

    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    /**
     * Only a declared default of true counts. Paper also grants a permission whose default is not
     * op to players who are not ops, which gives false here.
     */
    boolean isDefaultPermission(String permission) { return "true".equalsIgnoreCase(permissionDefaults.get(permission)); }

    // --- events and services ---

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public methods, while Paper also registers non-public handlers
        // declared in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Registration(listener, method, plugin, annotation.ignoreCancelled()));
        }
    }

    /**
     * Paper throws IllegalStateException when a synchronous event is called off the main thread;
     * this stub runs any event on any thread.
     */
    public void callEvent(Event event) {
        for (Registration handler : handlers) {
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Plugin and priority are ignored and a later provider replaces the earlier one. Paper keeps
     * every provider, and load returns the highest priority.
     */
    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) { services.put(service, provider); }
    @Override public <T> T load(Class<T> service) { return service.cast(services.get(service)); }

    // --- the server's side of the API ---

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public ItemFactory getItemFactory() { return this; }
    /**
     * A fixed value; Paper reports the version of the server that is running.
     */
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Paper returns the meta type that fits the material, such as SkullMeta for a head. This gives
     * plain meta for every material that is not air.
     */
    @Override public ItemMeta getItemMeta(Material material) { return material.isAir() ? null : new CraftMetaItem(); }

    @Override public Player getPlayer(String name) {
        // Only an exact, case-blind name matches. Paper's getPlayer(String) also falls back to an
        // online player whose name starts with the text.
        StandinPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.online ? player : null;
    }

    @Override public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override public Collection<StandinPlayer> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override public int broadcast(Component message) {
        show("[broadcast]", message);
        return getOnlinePlayers().size();
    }

    @Override public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // No size check is made, where Paper throws IllegalArgumentException unless the size is a
        // multiple of 9 from 9 to 54.
        return new StandinInventory(holder, InventoryType.CHEST, size, title);
    }

    @Override public void dropItemNaturally(Location location, ItemStack item) {
        String where = players.values().stream().filter(player -> player.getLocation().equals(location))
            .map(StandinPlayer::getName).findFirst().orElse(location.toString());
        print("[drop " + where + "] " + item);
    }

    // --- commands ---

    private PluginCommand command(String label) {
        return plugins.stream().filter(JavaPlugin::isEnabled).map(plugin -> plugin.getCommand(label.toLowerCase(Locale.ROOT)))
            .filter(Objects::nonNull).findFirst().orElse(null);
    }

    /** The plug-ins' commands, and the server's own give and say. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "give":
                return give(sender, args);
            case "say":
                broadcast(Component.text("[" + sender.getName() + "] " + String.join(" ", args)));
                return true;
            default:
                PluginCommand command = command(words[0]);
                if (command == null) sender.sendMessage(Component.text("Unknown command: " + words[0]));
                return command != null && command.execute(sender, words[0], args);
        }
    }

    private boolean give(CommandSender sender, String[] args) {
        StandinPlayer target = args.length > 1 ? (StandinPlayer) getPlayer(args[0]) : null;
        Material material = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        if (target == null || material == null || !material.isItem()) {
            sender.sendMessage(Component.text("Usage: give <online player> <item> [amount]"));
            return false;
        }
        ItemStack item = new ItemStack(material, args.length > 2 ? Integer.parseInt(args[2]) : 1);
        target.give(item);
        sender.sendMessage(Component.text("Gave " + item + " to " + target.getName()));
        return true;
    }

    // --- what a console line or a test does ---

    /** One console line: a verb of the stand-in, or else a console command. */
    public void input(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "quit" -> quit(words[1]);
                case "op" -> op(words[1]);
                case "chat" -> chat(words[1], words[2]);
                case "cmd" -> command(words[1], words[2]);
                case "tab" -> tab(words[1], words[2]);
                case "view" -> view(words[1]);
                case "click" -> click(words[1], Integer.parseInt(words[2].trim()));
                case "close" -> close(words[1]);
                case "stop" -> stop();
                default -> dispatchCommand(console, line);
            }
        } catch (RuntimeException e) {
            print("[console] Could not run '" + line + "': " + e);
        }
    }

    private StandinPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandinPlayer(this, name, players.size()));
    }

    private StandinPlayer online(String name) {
        StandinPlayer player = (StandinPlayer) getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** hasPlayedBefore is false only during a name's first join in this run. */
    public StandinPlayer join(String name) {
        StandinPlayer player = player(name);
        if (player.online) return player;
        player.online = true;
        print("[INFO] " + player.getName() + " joined the game");
        callEvent(new PlayerJoinEvent(player));
        player.playedBefore = true;
        return player;
    }

    public void quit(String name) {
        StandinPlayer player = online(name);
        player.closeInventory();
        player.online = false;
        print("[INFO] " + player.getName() + " left the game");
    }

    public void op(String name) {
        player(name).op = true;
        print("[INFO] Made " + name + " a server operator");
    }

    /** The chat event fires off the main thread; unless cancelled, the line goes to everyone. */
    public void chat(String name, String text) {
        StandinPlayer player = online(name);
        scheduler.runAsync(() -> {
            AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
            callEvent(event);
            // The original text is printed whatever a handler did, where Paper renders the event's
            // message, which handlers may replace.
            if (!event.isCancelled()) print("<" + player.getName() + "> " + text);
        });
    }

    /** A player's command line, without the slash. */
    public boolean command(String name, String commandLine) { return dispatchCommand(online(name), commandLine); }

    public boolean console(String commandLine) { return dispatchCommand(console, commandLine); }

    public List<String> tab(String name, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = command(words[0]);
        List<String> completions = command == null ? List.of()
            : command.tabComplete(online(name), words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[tab " + name + "] " + String.join(", ", completions));
        return completions;
    }

    /** The open inventory's and the player's own stacks, by raw slot. */
    public void view(String name) {
        StandinPlayer player = online(name);
        String prefix = "[view " + name + "] ";
        InventoryView view = player.getOpenView();
        int offset = 0;
        if (view != null) {
            StandinInventory top = (StandinInventory) view.getTopInventory();
            print(prefix + top.getTitle().replaceAll("\u00a7.", "") + " (" + top.getSize() + " slots)");
            offset = list(prefix, top, 0);
        }
        print(prefix + "inventory");
        list(prefix, player.getInventory(), offset);
        if (player.getCursor() != null) print(prefix + "cursor: " + player.getCursor());
    }

    private int list(String prefix, Inventory inventory, int offset) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) print(prefix + (offset + slot) + ": " + inventory.getItem(slot));
        }
        return offset + inventory.getSize();
    }

    public void click(String name, int rawSlot) { online(name).click(rawSlot); }

    public void close(String name) { online(name).closeInventory(); }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }
}
