// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; when it returns false, the sender gets the usage message. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success) {
            sender.sendMessage(usageMessage.replace("<command>", commandLabel));
        }
        return success;
    }

    /** The executor completes too when it is a TabCompleter, as in Paper. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return executor instanceof TabCompleter tab ? tab.onTabComplete(sender, this, alias, args) : List.of();
    }
}
