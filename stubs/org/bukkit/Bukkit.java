// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    // Unlike the real one, replaceable: tests start several servers in one JVM.
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest size must be 9 to 54, a multiple of 9"); return new Inventory(holder, size, title); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static boolean unloadWorld(String name, boolean save) { return server.unloadWorld(name, save); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
}
