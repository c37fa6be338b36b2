// Stand-in start: the example that does the server's part for DuneEss (worlds, players, typed lines, ticks); not the real server.
package example;

import java.io.*;
import java.util.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.*;

public final class Start {
    private final Server server; private final PrintStream out; private final Plugin plugin; private final Map<Player, InventoryView> crafting = new HashMap<>();

    public Start(File folder, PrintStream out) {
        this.out = out; server = new Server(out); Bukkit.setServer(server);
        for (String planet : List.of("arrakis", "giedi_prime", "kaitain", "caladan", "sigma_draconis_iv", "spacing_guild")) server.createWorld(new WorldCreator(planet));
        try (InputStream in = Objects.requireNonNull(Start.class.getClassLoader().getResourceAsStream("plugin.yml"), "no plugin.yml on the class path")) { plugin = server.getPluginManager().loadPlugin(new PluginDescriptionFile(in), new File(folder, "plugins/DuneEss")); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        server.getPluginManager().enablePlugin(plugin);
    }

    public void line(String line) {
        String[] w = line.strip().split("\\s+"); if (w[0].isEmpty() || w[0].startsWith("#")) return;
        String command = line.substring(line.indexOf('/') + 1); Player p = null; // the tab verb keeps a trailing space
        try {
            if (w[0].equals("console") && w.length > 1 && w[1].startsWith("/")) server.dispatchCommand(server.getConsoleSender(), command.strip());
            else if (w[0].equals("op") && w.length == 2) (p = player(w[1])).setOp(true);
            else if (w[0].equals("give") && w.length == 4 && Material.matchMaterial(w[2]) != null) { ItemStack items = new ItemStack(Material.matchMaterial(w[2]), Integer.parseInt(w[3])); (p = player(w[1])).getInventory().addItem(items); }
            else if (w.length > 1 && w[1].startsWith("/")) (p = player(w[0])).performCommand(command.strip());
            else if (w.length > 2 && w[1].equals("tab") && w[2].startsWith("/")) out.println(w[0] + " tab: " + String.join(", ", server.tabComplete(p = player(w[0]), command)));
            else if (w.length == 3 && w[1].equals("click")) click(p = player(w[0]), Integer.parseInt(w[2]));
            else if (w.length == 2 && w[1].equals("seller")) { Entity seller = new Entity((p = player(w[0])).getLocation()); seller.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "spice-seller"), PersistentDataType.BYTE, (byte) 1); server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, seller, EquipmentSlot.HAND)); }
            else if (w.length == 2 && w[1].equals("quit")) { server.getPluginManager().callEvent(new PlayerQuitEvent(p = player(w[0]), w[0] + " left the game")); server.removePlayer(p); crafting.remove(p); }
            else usage();
        } catch (NumberFormatException e) { usage(); }
        // Runs at most 100 scheduler ticks and stops once nothing is pending, so delayed tasks
        // finish before output is read; a real server instead ticks continuously on its own clock.
        for (int i = 0; i < 100 && !server.getScheduler().getPendingTasks().isEmpty(); i++) server.getScheduler().tick();
        if (p == null || !p.isOnline() || p.getOpenInventory() == crafting.get(p)) return;
        Inventory top = p.getOpenInventory().getTopInventory(); out.println(p.getName() + " menu: " + ChatColor.stripColor(p.getOpenInventory().getTitle()));
        for (int i = 0; i < top.getSize(); i++) { ItemStack item = top.getItem(i); if (item != null) out.println("  " + i + ": " + (item.getItemMeta() != null && item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : item.getType().name()) + " x" + item.getAmount()); }
    }
    private void usage() { out.println("usage: NAME /command | console /command | op NAME | give NAME MATERIAL AMOUNT | NAME click SLOT | NAME tab /command | NAME seller | NAME quit"); }
    // A player joins on first mention, at the Arrakis spawn.
    private Player player(String name) {
        Player p = server.getPlayerExact(name); if (p != null) return p;
        server.addPlayer(p = new Player(server, name, server.getWorld("arrakis").getSpawnLocation())); crafting.put(p, p.getOpenInventory());
        server.getPluginManager().callEvent(new PlayerJoinEvent(p, name + " joined the game")); return p;
    }
    // Unless a listener cancels it, the click moves the slot's item onto the cursor, as a real click does.
    private void click(Player p, int slot) {
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), slot, ClickType.LEFT); server.getPluginManager().callEvent(e);
        if (e.isCancelled() || e.getCurrentItem() == null) return;
        ItemStack cursor = p.getItemOnCursor(); p.setItemOnCursor(e.getCurrentItem()); e.getClickedInventory().setItem(e.getSlot(), cursor);
    }

    public void stop() { server.getPluginManager().disablePlugin(plugin); }

    public static void main(String[] args) throws IOException {
        Start start = new Start(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) start.line(line);
        start.stop();
    }
}
