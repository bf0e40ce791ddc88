// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The host hands each plug-in its name, its data folder and the commands of its plugin.yml. */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public final void init(String name, File dataFolder, Iterable<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        commandNames.forEach(command -> commands.put(command, new PluginCommand(command, this)));
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
