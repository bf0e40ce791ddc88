// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The host hands each plug-in its name, its data folder and the commands of its plugin.yml. */
public abstract class JavaPlugin implements Plugin {
    private static final Map<ClassLoader, JavaPlugin> BY_LOADER = new ConcurrentHashMap<>();
    private String name;
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public final void init(String name, File dataFolder, Iterable<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
        commandNames.forEach(command -> commands.put(command, new PluginCommand(command, this)));
        BY_LOADER.put(getClass().getClassLoader(), this);
    }

    /** The plug-in whose class loader loaded the class, as a library shaded into it asks. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        JavaPlugin plugin = BY_LOADER.get(clazz.getClassLoader());
        if (plugin == null) {
            throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
        }
        return plugin;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
