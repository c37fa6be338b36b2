// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

import java.io.PrintStream;
import java.util.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public final PrintStream out; // stand-in only: where messages to players and the console are printed
    private final Map<String, World> worlds = new LinkedHashMap<>(); private final List<Player> players = new ArrayList<>(); private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager plugins = new PluginManager(this); private final BukkitScheduler scheduler = new BukkitScheduler(); private final ServicesManager services = new ServicesManager(); private final Messenger messenger = new Messenger(); private final ConsoleCommandSender console;
    public Server(PrintStream out) { this.out = out; console = new ConsoleCommandSender(out); }
    public ServicesManager getServicesManager() { return services; }
    public Messenger getMessenger() { return messenger; }
    public PluginManager getPluginManager() { return plugins; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Returns a snapshot, so players who join later are not in it, unlike Bukkit, whose collection
     * is a view of the current online players.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    public Player getPlayerExact(String name) { for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p; return null; }
    public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    public World createWorld(WorldCreator c) { return worlds.computeIfAbsent(c.name().toLowerCase(Locale.ROOT), k -> new World(c.name())); }
    /**
     * Any empty world can be unloaded here, including the first one created, and save is ignored;
     * Bukkit refuses to unload the default world.
     */
    public boolean unloadWorld(String name, boolean save) { World w = getWorld(name); if (w == null || players.stream().anyMatch(p -> p.getWorld() == w)) return false; worlds.remove(name.toLowerCase(Locale.ROOT)); return true; }
    // Stand-in only: players log in and out, plug-ins' commands go into the command map.
    public void addPlayer(Player p) { players.add(p); }
    public void removePlayer(Player p) { players.remove(p); p.remove(); }
    public void registerCommand(PluginCommand c) { commands.put(c.getName().toLowerCase(Locale.ROOT), c); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] w = commandLine.split(" "); PluginCommand c = getPluginCommand(w[0]);
        if (c == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        try { return c.execute(sender, w[0], Arrays.copyOfRange(w, 1, w.length)); }
        catch (RuntimeException e) { e.printStackTrace(); sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command."); return false; }
    }
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int sp = commandLine.indexOf(' '); PluginCommand c = sp < 0 ? null : getPluginCommand(commandLine.substring(0, sp)); if (c == null) return List.of();
        TabCompleter t = c.getTabCompleter() != null ? c.getTabCompleter() : c.getExecutor() instanceof TabCompleter e ? e : null;
        List<String> r = t == null ? null : t.onTabComplete(sender, c, commandLine.substring(0, sp), commandLine.substring(sp + 1).split(" ", -1));
        return r == null ? List.of() : r;
    }
}
