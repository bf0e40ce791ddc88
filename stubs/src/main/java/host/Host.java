// Stand-in for the Minecraft server (stubs/, never in the plug-in jar): loads the plug-in through
// its plugin.yml, ticks 20 times a second and reads what the console and players do from standard
// input, one line each. It prints what players see.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import host.inventory.CraftMetaItem;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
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
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, BukkitScheduler, PluginManager, ServicesManager, ConsoleCommandSender {

    public static final String USAGE = """
            join <name> [bedrock]          a player joins (a Bedrock one through Floodgate)
            cmd <name> <command>           a player runs a command, e.g. cmd Alex exchange
            click <name> <slot> [right]    a player clicks a slot of the open inventory
            form <name> <answer>...        a Bedrock player answers the open form, one value a field
            balance <name> [amount]        shows or sets a balance
            tab <command>                  the console's tab completion, e.g. tab exchange c
            stop                           disables the plug-in and ends
            anything else                  a console command, e.g. exchange list""";

    private final File folder;
    private final Map<String, HostPlayer> players = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final World world = () -> "world";
    private JavaPlugin plugin;
    private long currentTick;

    /** The server folder holds plugins/&lt;name&gt;/, the plug-in's data folder. */
    public Host(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        register(Economy.class, new MemoryEconomy(), null, ServicePriority.Normal);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File(args.length > 0 ? args[0] : "run"));
        File jar = new File(args.length > 1 ? args[1] : "target/RaidExchange-1.0.jar");
        host.enable(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader()));
        System.out.println(USAGE);

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    host.disable();
                    System.exit(0);
                }
                try {
                    host.line(line.trim());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            host.tick();
            Thread.sleep(50);
        }
    }

    /** Loads the plug-in named by the plugin.yml that the loader holds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), commands.keySet());
        System.out.println("[" + name + "] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        System.out.println("[" + plugin.getName() + "] Disabling " + plugin.getName());
        plugin.onDisable();
        // Only the tasks are dropped, and listeners and services stay registered. Bukkit's disable
        // also unregisters the plug-in's listeners and services and cancels its tasks.
        tasks.clear();
    }

    /** One line of standard input; see USAGE. */
    public void line(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("bedrock"));
            case "cmd" -> dispatchCommand(player(words[1]), line.split(" +", 3)[2]);
            case "click" -> player(words[1]).click(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
            case "form" -> {
                CustomForm form = FloodgatePlayer.OPEN_FORMS.remove(player(words[1]).getUniqueId());
                if (form == null || !form.answer(Arrays.asList(words).subList(2, words.length))) {
                    System.out.println(words[1] + " form: no valid answer");
                }
            }
            case "balance" -> {
                MemoryEconomy economy = load(MemoryEconomy.class);
                if (words.length > 2) {
                    economy.setBalance(words[1], Double.parseDouble(words[2]));
                }
                System.out.println(words[1] + " balance: " + economy.getBalance(getOfflinePlayer(words[1])));
            }
            case "tab" -> {
                String[] parts = line.split(" ", -1);
                PluginCommand command = plugin.getCommand(parts[1]);
                System.out.println("tab: " + command.tabComplete(this, parts[1], Arrays.copyOfRange(parts, 2, parts.length)));
            }
            default -> dispatchCommand(this, line);
        }
        players.values().forEach(HostPlayer::show);
    }

    public HostPlayer join(String name, boolean bedrock) {
        UUID uuid = bedrock ? new UUID(0, name.hashCode())
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        HostPlayer player = new HostPlayer(name, uuid);
        players.put(name.toLowerCase(), player);
        System.out.println(name + " joined the game");
        return player;
    }

    private HostPlayer player(String name) {
        HostPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * Hands the event to every registered listener's @EventHandler method that takes it, from the
     * lowest priority to MONITOR, skipping those that ignore a cancelled event once it is.
     */
    @Override
    public void callEvent(Event event) {
        List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            // Only methods declared on the listener's own class are scanned, whereas Bukkit also
            // takes its public inherited methods.
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    handlers.add(Map.entry(listener, method));
                }
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.getValue().setAccessible(true);
                handler.getValue().invoke(handler.getKey(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.cancelled) {
                tasks.remove(task);
            } else if (task.nextTick <= currentTick) {
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        players.values().forEach(HostPlayer::show);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new HostInventory(owner, size, title, InventoryType.CHEST);
    }

    @Override
    public ItemFactory getItemFactory() {
        return material -> material == Material.AIR ? null : new CraftMetaItem();
    }

    /** The Paper release whose API the plug-in's api-version names. */
    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new Offline(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new Offline(null, id);
    }

    @Override
    public World getWorld(String name) {
        // Only the world named world exists.
        return name.equals(world.getName()) ? world : null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plug-in argument is ignored and there is no check that it is enabled, while Bukkit
        // throws IllegalPluginAccessException for a disabled plug-in.
        listeners.add(listener);
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Keeps one provider per class, replacing any earlier one, and ignores plug-in and
        // priority. Bukkit keeps every registration, ordered by priority.
        services.put(service, provider);
    }

    @Override
    public <T> T load(Class<T> service) {
        // Returns the first provider under any key that is an instance of the class asked for, not
        // Bukkit's highest-priority provider registered under that class.
        return services.values().stream().filter(service::isInstance).map(service::cast).findFirst().orElse(null);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A delay of 0 runs on the next tick; a period of 0 runs once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // The plug-in is ignored, while Bukkit refuses to schedule a task for a disabled plug-in.
        Task task = new Task(runnable, currentTick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    private record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {}

    private static class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private volatile boolean cancelled;

        Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
