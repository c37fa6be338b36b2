// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner; private CommandExecutor executor; private TabCompleter completer;
    public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }
    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
        if (getPermission() != null && !sender.hasPermission(getPermission())) { sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command."); return true; }
        // Executor exceptions escape unwrapped, where Bukkit wraps them in a CommandException;
        // with no executor set, Bukkit calls the owning plug-in rather than printing the usage
        // text.
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        for (String line : getUsage().replace("<command>", label).split("\n")) if (!line.isEmpty()) sender.sendMessage(line);
        return false;
    }
}
