/*
 * Bukkit plugin main class that registers itself as the Vault Economy provider, backed by
 * DuneEconomy, and handles the /duneess command: balances, spice selling, Spacing Guild travel, a
 * paged help guide shown in chat or as an inventory menu, and admin tools. Travel either teleports
 * the player to a local world named after the planet or, when networking is on and the planet is
 * not local, asks a BungeeCord proxy to move them, charging the fare first and refunding it on
 * failure. Rules owned by the DuneCore plugin are reached by reflection, and each call falls back
 * to a default when DuneCore is absent or disabled. Settings come from this plugin's config and,
 * where allowed, from DuneCore's config.yml in the sibling data folder. onEnable must run first,
 * because the keys, economy and helpers it builds are used by the handlers.
 */
package com.example.duneess;

import com.example.dunegui.NativeMenus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class DuneEss extends JavaPlugin implements CommandExecutor, TabCompleter, Listener {
    /**
     * Planet ids double as world names for local teleports and as keys under network.servers.
     * Their order sets the travel menu slots 0 to 5, so the list must stay within the menu's 9
     * slots.
     */
    private static final List<String> PLANETS = List.of("arrakis", "giedi_prime", "kaitain", "caladan", "sigma_draconis_iv", "spacing_guild");
    /**
     * Database credentials stay empty unless loadCoreSettings copies them from DuneCore's config.
     * An empty jdbcUrl makes connectEconomyDatabase refuse to connect.
     */
    private DuneEconomy economy; private ExchangeMenu exchangeMenu; private EssentialsBasics basics; private String jdbcUrl = "", dbUser = "", dbPassword = "";
    /**
     * spiceKey uses the "dunerealms" namespace rather than this plugin's, so spice items tagged by
     * another plugin with that key are recognised here too.
     */
    private boolean networkEnabled; private String localPlanet; private NamespacedKey spiceKey, helpPageKey, helpActionKey;
    /**
     * Last help page shown to each player, 1-based, written by help(). "/duneess help next" and
     * "previous" step from this value, defaulting to 1 when the player has no entry yet.
     */
    private final Map<UUID, Integer> helpPageByPlayer = new HashMap<>();
    /**
     * Both help-menu listeners recognise the guide by checking whether the view title starts with
     * this string, so the menu title built in openHelpMenu must keep it as its prefix.
     */
    private static final String HELP_TITLE = ChatColor.DARK_RED + "Dune Field Guide";
    /**
     * Four pages, each a list of entries. The inventory guide places entries only into seven fixed
     * slots, so a page must not hold more than seven entries. The tab completer also offers page
     * numbers 1 to 4, matching this count.
     */
    private static final List<List<HelpEntry>> HELP_PAGES = List.of(List.of(
            new HelpEntry("/duneess balance", "Check your Solaris wallet.", Material.GOLD_INGOT),
            new HelpEntry("/duneess sell", "Sell all tagged spice in your inventory.", Material.ORANGE_DYE),
            new HelpEntry("/duneess travel", "Open the Spacing Guild planet selector.", Material.ENDER_PEARL),
            new HelpEntry("/duneess travel arrakis", "Pay the fare and travel to Arrakis.", Material.MAP),
            new HelpEntry("/dune", "Open the Dune Navigator menu.", Material.NETHER_STAR)),
        List.of(new HelpEntry("/dune choose fremen", "Choose Fremen; replace 'fremen' with another house to choose it.", Material.WHITE_BANNER),
            new HelpEntry("/dune kit", "Receive your faction stillsuit and spice shovel.", Material.NETHERITE_SHOVEL),
            new HelpEntry("/dune elytra", "Upgrade a worn stillsuit chestplate with an Elytra.", Material.ELYTRA),
            new HelpEntry("/dune politics status", "View the Spacing Trust, leaders, and imperial appointments.", Material.WRITABLE_BOOK),
            new HelpEntry("/dune water status", "View your Arrakis water-trading career.", Material.WATER_BUCKET)),
        List.of(new HelpEntry("/dune serverjobs", "Browse hourly CHOAM spice contracts.", Material.EMERALD),
            new HelpEntry("/dune job", "Browse player-posted spice contracts.", Material.BOOK),
            new HelpEntry("/dune job post 100", "Post a 100-spice contract; change the amount to suit your listing.", Material.PAPER),
            new HelpEntry("/dune water sell", "Sell water collected on Arrakis.", Material.BUCKET),
            new HelpEntry("/dune exchange", "Open the spice exchange menu.", Material.CHEST)),
        List.of(new HelpEntry("/duneess admin solari player amount", "Grant Solaris to an online player.", Material.GOLD_INGOT),
            new HelpEntry("/duneess admin teleport arrakis", "Force yourself to Arrakis spawn.", Material.COMPASS),
            new HelpEntry("/duneess admin teleport sietch", "Teleport yourself to a generated sietch.", Material.CHEST),
            new HelpEntry("/duneess admin teleport spiceblow", "Teleport yourself to a generated spice blow.", Material.MAGMA_BLOCK),
            new HelpEntry("/duneess admin spicebloom", "Place an untriggered bloom about 50 blocks ahead of you.", Material.GLOWSTONE),
            new HelpEntry("/dune summon sandworm", "Admin: summon on Arrakis; optionally supply x y z.", Material.HUSK_SPAWN_EGG),
            new HelpEntry("/dune guireload", "Reload DuneCore's configurable Navigator menu.", Material.COMPARATOR))
    );
    /**
     * One guide line: the command text shown and run on click, a description wrapped in chat or
     * used as item lore, and the icon used in the inventory guide.
     */
    private record HelpEntry(String command, String description, Material icon) {}

    /**
     * Order matters: the default config is saved before loadCoreSettings reads it, and the keys
     * and economy exist before any listener or command can fire.
     */
    @Override public void onEnable() {
        saveDefaultConfig(); loadCoreSettings(); spiceKey = new NamespacedKey("dunerealms", "item"); helpPageKey = new NamespacedKey(this, "help_page"); helpActionKey = new NamespacedKey(this, "help_action"); economy = new DuneEconomy(this);
        // Highest priority makes Vault hand this economy to other plugins ahead of any
        // lower-priority provider.
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Highest);
        // Needed before sendToServer can send "Connect" messages on the BungeeCord channel.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        var command = Objects.requireNonNull(getCommand("duneess")); command.setExecutor(this); command.setTabCompleter(this);
        getServer().getPluginManager().registerEvents(this, this); basics = new EssentialsBasics(this); basics.register(); exchangeMenu = new ExchangeMenu(this); exchangeMenu.register();
        // Creates accounts for players already online when the plugin is enabled, such as during a
        // reload; onPlayerJoin only covers later joins.
        for (Player p : Bukkit.getOnlinePlayers()) economy.createPlayerAccount(p);
        getLogger().info("DuneRealms Essentials enabled as the Solaris Vault provider.");
    }
    @Override public void onDisable() { getServer().getServicesManager().unregister(Economy.class, economy); }
    public Economy economy() { return economy; }
    /**
     * Public entry point for faction arrivals. It follows travel's checks (known planet, Arrakis
     * authorization, network transfer or local teleport) but never charges a fare. Unknown planets
     * are dropped without any message.
     */
    public void factionArrival(Player player, String planet) {
        planet = planet.toLowerCase(Locale.ROOT); if (!PLANETS.contains(planet)) return; if (planet.equals("arrakis") && !callCoreArrakisAuthorization(player)) { player.sendMessage(ChatColor.RED + "Arrakis travel was not authorized."); return; }
        // The server name is looked up first in this plugin's network.servers section and then in
        // DuneCore's config. A blank result from both aborts with a message.
        if (networkEnabled && !planet.equalsIgnoreCase(localPlanet)) { String server = getConfig().getString("network.servers." + planet, ""); if (server.isBlank()) server = YamlConfiguration.loadConfiguration(new File(getDataFolder().getParentFile(), "DuneCore/config.yml")).getString("network.servers." + planet, ""); if (server.isBlank()) { player.sendMessage(ChatColor.RED + "The Guild server for " + planet + " is not configured."); return; } sendToServer(player, server, planet); return; }
        World world = Bukkit.getWorld(planet); if (world == null) { player.sendMessage(ChatColor.RED + "That planet is not loaded on this server."); return; }
        // The DuneCore arrival hook runs only when the teleport actually succeeds.
        if (player.teleport(world.getSpawnLocation())) { player.sendMessage(ChatColor.AQUA + "Faction arrival: " + planet); if (planet.equals("arrakis")) callCoreArrakisArrival(player); }
    }

    /**
     * Database credentials are copied only when both this plugin allows using the core database
     * (default true) and DuneCore enables its own (default false). For the network settings with
     * use-core-settings on, DuneCore's value wins and this plugin's own value serves only as the
     * default when DuneCore lacks the key.
     */
    private void loadCoreSettings() {
        var coreFile = new File(getDataFolder().getParentFile(), "DuneCore/config.yml"); var core = YamlConfiguration.loadConfiguration(coreFile);
        if (getConfig().getBoolean("database.use-core-database", true) && core.getBoolean("database.enabled", false)) { jdbcUrl = core.getString("database.jdbc-url", ""); dbUser = core.getString("database.username", ""); dbPassword = core.getString("database.password", ""); }
        boolean useCore = getConfig().getBoolean("network.use-core-settings", true); networkEnabled = useCore ? core.getBoolean("network.enabled", getConfig().getBoolean("network.enabled", false)) : getConfig().getBoolean("network.enabled", false); localPlanet = useCore ? core.getString("network.local-planet", getConfig().getString("network.local-planet", "arrakis")) : getConfig().getString("network.local-planet", "arrakis");
    }
    String localPlanet() { return localPlanet; }
    /**
     * Refuses to connect unless a JDBC URL was loaded and the economy reports its shared database
     * ready. User, password and both timeouts are passed as standard JDBC driver properties, and
     * the caller owns and must close the returned connection.
     */
    Connection connectEconomyDatabase() throws SQLException { if (jdbcUrl.isBlank() || !economy.sharedDatabaseReady()) throw new SQLException("No shared economy database configured"); Properties p = new Properties(); p.setProperty("user", dbUser); p.setProperty("password", dbPassword); p.setProperty("connectTimeout", "5"); p.setProperty("socketTimeout", "5"); return DriverManager.getConnection(jdbcUrl, p); }
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A player with no arguments gets the basics menu. Console with no arguments falls through
        // to help page 1.
        if (args.length == 0 && sender instanceof Player p) { basics.menu(p); return true; }
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            int helpPage = 1;
            if (args.length > 1 && args[1].equalsIgnoreCase("menu")) {
                if (sender instanceof Player guide) openHelpMenu(guide, 1); else sender.sendMessage("The visual guide is available in-game: /duneess help menu");
                return true;
            }
            if (args.length > 1) {
                // Next and previous step from the stored page. Console has no stored page, so it
                // always steps from 1. Out-of-range results such as 0 or 5 are clamped later.
                if (args[1].equalsIgnoreCase("next")) helpPage = (sender instanceof Player p ? helpPageByPlayer.getOrDefault(p.getUniqueId(), 1) : 1) + 1;
                else if (args[1].equalsIgnoreCase("previous") || args[1].equalsIgnoreCase("prev")) helpPage = (sender instanceof Player p ? helpPageByPlayer.getOrDefault(p.getUniqueId(), 1) : 1) - 1;
                else try { helpPage = Integer.parseInt(args[1]); } catch (NumberFormatException ignored) { }
            }
            // Players go through sendHelpPage, which clamps the page before help() clamps it
            // again.
            if (sender instanceof Player p) sendHelpPage(p, helpPage); else help(sender, helpPage);
            return true;
        }
        String root = args[0].toLowerCase(Locale.ROOT);
        // Only senders with dune.admin may name another player, and that player must be online
        // (getPlayerExact). Without the permission the argument is ignored and the sender's own
        // balance is shown. Console without a name gets the usage line.
        if (root.equals("balance")) { Player t = args.length > 1 && sender.hasPermission("dune.admin") ? Bukkit.getPlayerExact(args[1]) : sender instanceof Player p ? p : null; if (t == null) sender.sendMessage("Usage: /duneess balance [online player]"); else sender.sendMessage(ChatColor.GOLD + t.getName() + " has " + economy.format(economy.getBalance(t)) + "."); return true; }
        if (root.equals("sell")) { if (sender instanceof Player p) sellSpice(p); else sender.sendMessage("Run this command in-game."); return true; }
        if (root.equals("travel")) { if (sender instanceof Player p) { if (args.length == 1) openTravelMenu(p); else travel(p, args[1]); } else sender.sendMessage("Run this command in-game."); return true; }
        if (root.equals("admin")) return admin(sender, args);
        sender.sendMessage(ChatColor.YELLOW + "Use /duneess help."); return true;
    }
    private void help(CommandSender sender, int page) {
        int index = Math.max(0, Math.min(HELP_PAGES.size() - 1, page - 1));
        sender.sendMessage(ChatColor.DARK_RED + "+" + "-".repeat(58) + "+");
        sendBoxLine(sender, ChatColor.GOLD + "DUNE FIELD GUIDE" + ChatColor.GRAY + "        PAGE " + (index + 1) + " OF " + HELP_PAGES.size());
        sender.sendMessage(ChatColor.DARK_RED + "+" + "-".repeat(58) + "+");
        for (HelpEntry entry : HELP_PAGES.get(index)) {
            sendBoxLine(sender, ChatColor.YELLOW + entry.command());
            // Descriptions wrap at 50 characters. The two-space indent keeps each line well inside
            // the 56-character inner width that sendBoxLine pads to.
            for (String line : wrap(entry.description(), 50)) sendBoxLine(sender, ChatColor.GRAY + "  " + line);
            sendBoxLine(sender, " ");
        }
        sender.sendMessage(ChatColor.DARK_RED + "+" + "-".repeat(58) + "+");
        sendBoxLine(sender, ChatColor.GRAY + "Use /duneess help menu for the visual guide.");
        sendBoxLine(sender, ChatColor.GRAY + "DuneEss: Solaris and Guild travel");
        sendBoxLine(sender, ChatColor.GRAY + "DuneCore: factions and Arrakis");
        sender.sendMessage(ChatColor.DARK_RED + "+" + "-".repeat(58) + "+");
        if (sender instanceof Player p) {
            helpPageByPlayer.put(p.getUniqueId(), index + 1);
            // Legacy § codes: the link is greyed out with no click action on the first page, and
            // the same applies to Next on the last page.
            TextComponent nav = new TextComponent("§8[ " + (index == 0 ? "§8Previous Page" : "§ePrevious Page") + " §8]     ");
            if (index > 0) nav.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duneess help previous"));
            TextComponent next = new TextComponent("§8[ " + (index == HELP_PAGES.size() - 1 ? "§8Next Page" : "§eNext Page") + " §8]");
            if (index < HELP_PAGES.size() - 1) next.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duneess help next"));
            TextComponent count = new TextComponent("§7   (page " + (index + 1) + "/" + HELP_PAGES.size() + ")");
            p.spigot().sendMessage(nav, next, count);
        }
        else sender.sendMessage(ChatColor.GRAY + "Page " + (index + 1) + " of " + HELP_PAGES.size() + " - /duneess help previous or next");
    }
    private void sendHelpPage(Player player, int page) {
        help(player, Math.max(1, Math.min(HELP_PAGES.size(), page)));
    }
    /**
     * Pads each line so the right-hand bar lines up. Padding is worked out from the text with
     * colour codes stripped, so they do not count toward the width. For example, a 20-character
     * plain line gets 36 spaces. Plain text over 56 characters leaves zero padding.
     */
    private void sendBoxLine(CommandSender sender, String content) {
        String plain = ChatColor.stripColor(content);
        if (plain.length() > 56) { plain = plain.substring(0, 53) + "..."; }
        String padding = " ".repeat(Math.max(0, 56 - plain.length()));
        sender.sendMessage(ChatColor.DARK_RED + "| " + content + padding + " " + ChatColor.DARK_RED + "|");
    }
    /**
     * Greedy word wrap: a word moves to a new line when adding it and a space would exceed width.
     * A single word longer than width still sits alone on an overlong line. Runs of whitespace
     * collapse to single spaces.
     */
    private List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>(); StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) { lines.add(line.toString()); line.setLength(0); }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }
    /**
     * Builds a 6-row guide with a glass frame, a title book in slot 4, entry items in slots 10 to
     * 32, and previous, close and next buttons in slots 45, 49 and 53. The page is clamped exactly
     * as in help().
     */
    private void openHelpMenu(Player player, int page) {
        int index = Math.max(0, Math.min(HELP_PAGES.size() - 1, page - 1));
        Inventory inv = Bukkit.createInventory(null, 54, HELP_TITLE + ChatColor.DARK_GRAY + "  Page " + (index + 1) + " of " + HELP_PAGES.size());
        ItemStack frame = helpItem(Material.BLACK_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + " ", null);
        // Fills the top row (slots 0 to 8) and the bottom row (slots 45 to 53). Navigation items
        // placed later overwrite slots 45, 49 and 53.
        for (int i = 0; i < 9; i++) { inv.setItem(i, frame); inv.setItem(45 + i, frame); }
        // Side columns of rows 1 to 4: slots 9/17, 18/26, 27/35 and 36/44.
        for (int row = 1; row <= 4; row++) { inv.setItem(row * 9, frame); inv.setItem(row * 9 + 8, frame); }
        inv.setItem(4, helpItem(Material.WRITABLE_BOOK, ChatColor.GOLD + "Dune Field Guide", List.of(ChatColor.GRAY + "Page " + (index + 1) + " of " + HELP_PAGES.size(), ChatColor.DARK_GRAY + "Click a command to run it.")));
        int[] slots = {10, 12, 14, 16, 28, 30, 32};
        int n = 0;
        for (HelpEntry entry : HELP_PAGES.get(index)) {
            ItemStack item = helpItem(entry.icon(), ChatColor.YELLOW + entry.command(), List.of(ChatColor.GRAY + entry.description(), ChatColor.GREEN + "Click to run"));
            ItemMeta meta = item.getItemMeta();
            // Entries with placeholders, those ending in " player amount" or containing "[", get
            // no action tag, so clicking them runs nothing. For example, "/duneess admin solari
            // player amount" is display-only.
            if (!entry.command().endsWith(" player amount") && !entry.command().contains("[")) meta.getPersistentDataContainer().set(helpActionKey, PersistentDataType.STRING, entry.command());
            item.setItemMeta(meta);
            inv.setItem(slots[n++], item);
        }
        ItemStack previous = helpItem(index == 0 ? Material.GRAY_STAINED_GLASS_PANE : Material.BOOK, ChatColor.YELLOW + "Previous page", List.of(ChatColor.GRAY + (index == 0 ? "You are on the first page." : "Go to page " + index)));
        ItemMeta previousMeta = previous.getItemMeta();
        // Previous stores index, which is the 1-based number of the page before. On page 1 it
        // stores 0, which openHelpMenu clamps back to page 1.
        previousMeta.getPersistentDataContainer().set(helpPageKey, PersistentDataType.INTEGER, index);
        previous.setItemMeta(previousMeta);
        inv.setItem(45, previous);
        inv.setItem(49, helpItem(Material.BARRIER, ChatColor.RED + "Close", List.of(ChatColor.GRAY + "Close this guide.")));
        ItemStack next = helpItem(index == HELP_PAGES.size() - 1 ? Material.GRAY_STAINED_GLASS_PANE : Material.WRITABLE_BOOK, ChatColor.YELLOW + "Next page", List.of(ChatColor.GRAY + (index == HELP_PAGES.size() - 1 ? "You are on the last page." : "Go to page " + (index + 2))));
        ItemMeta nextMeta = next.getItemMeta();
        // Next stores index + 2, the 1-based number of the following page. On the last page this
        // is 5, which clamps back to page 4.
        nextMeta.getPersistentDataContainer().set(helpPageKey, PersistentDataType.INTEGER, index + 2);
        next.setItemMeta(nextMeta);
        inv.setItem(53, next);
        // Slot actions handed to NativeMenus mirror what onHelpMenuClick does through the stored
        // tags: navigation, close, and running the tagged command.
        Map<Integer, Runnable> actions = new HashMap<>();
        actions.put(45, () -> openHelpMenu(player, index));
        actions.put(53, () -> openHelpMenu(player, index + 2));
        actions.put(49, player::closeInventory);
        for (int slot : slots) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            String command = item.getItemMeta().getPersistentDataContainer().get(helpActionKey, PersistentDataType.STRING);
            // The stored command keeps its leading slash for display, and substring(1) removes it
            // because performCommand expects the command without one.
            if (command != null) actions.put(slot, () -> player.performCommand(command.substring(1)));
        }
        NativeMenus.inventory(this, player, "Dune Field Guide · " + (index + 1), inv, actions);
    }
    /**
     * Null lore leaves the item without lore; the frame panes use this.
     */
    private ItemStack helpItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); if (lore != null) meta.setLore(lore); item.setItemMeta(meta); return item;
    }
    /**
     * Cancels every click in the guide so no item can be taken. Checks run in order: a page tag
     * reopens that page, the barrier closes, and an action tag closes the menu and runs the
     * command without its slash. Frame panes carry no tag, so clicking them does nothing.
     */
    @EventHandler public void onHelpMenuClick(InventoryClickEvent event) { if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().startsWith(HELP_TITLE)) return; event.setCancelled(true); ItemStack item = event.getCurrentItem(); if (item == null || !item.hasItemMeta()) return; ItemMeta meta = item.getItemMeta(); Integer page = meta.getPersistentDataContainer().get(helpPageKey, PersistentDataType.INTEGER); if (page != null) { openHelpMenu(player, page); return; } if (item.getType() == Material.BARRIER) { player.closeInventory(); return; } String command = meta.getPersistentDataContainer().get(helpActionKey, PersistentDataType.STRING); if (command != null) { player.closeInventory(); player.performCommand(command.substring(1)); } }
    /**
     * Drags are cancelled separately, because a drag does not fire a click event.
     */
    @EventHandler public void onHelpMenuDrag(InventoryDragEvent event) { if (event.getView().getTitle().startsWith(HELP_TITLE)) event.setCancelled(true); }
    @EventHandler public void onPlayerJoin(PlayerJoinEvent event) { economy.createPlayerAccount(event.getPlayer()); }

    /**
     * Right-clicking an entity tagged dunerealms:spice-seller opens a one-item shop.
     * ignoreCancelled skips interactions another plugin already cancelled.
     */
    @EventHandler(ignoreCancelled = true) public void spiceSeller(PlayerInteractEntityEvent event) {
        if (!event.getRightClicked().getPersistentDataContainer().has(new NamespacedKey("dunerealms", "spice-seller"), PersistentDataType.BYTE)) return;
        // The event is cancelled for both hands, but only the main-hand event continues, so one
        // click opens the menu only once.
        event.setCancelled(true); if (event.getHand() != EquipmentSlot.HAND) return; Player player = event.getPlayer();
        // Price is 16 times the configured spice price (at least 1) times 1.35. BigDecimal does
        // the multiplication before converting to double. Example with the default of 15: 15 ×
        // 1.35 = 20.25, and × 16 = 324.0.
        Inventory menu = Bukkit.createInventory(null, 9, "Spice Seller"); int quantity = 16; double price = BigDecimal.valueOf(Math.max(1, getConfig().getInt("currency.spice-price", 15))).multiply(new BigDecimal("1.35")).multiply(BigDecimal.valueOf(quantity)).doubleValue();
        ItemStack offer = new ItemStack(Material.ORANGE_DYE, quantity); var meta = offer.getItemMeta(); meta.setDisplayName("Buy " + quantity + " spice · " + economy.format(price)); meta.setLore(List.of("35% above standard spice price", "Confirm purchase")); offer.setItemMeta(meta); menu.setItem(4, offer);
        Map<Integer, Runnable> actions = new HashMap<>();
        // When clicked, the action first checks that the seller still exists, shares the player's
        // world and is within 8 blocks (squared distance 64). It then requires a fully empty slot
        // before withdrawing, so the purchase is paid only when the 16 spice can be added. A
        // failed withdrawal gives nothing.
        actions.put(4, () -> { if (!event.getRightClicked().isValid() || !player.getWorld().equals(event.getRightClicked().getWorld()) || player.getLocation().distanceSquared(event.getRightClicked().getLocation()) > 64) return; ItemStack spice = new ItemStack(Material.ORANGE_DYE, quantity); var sm = spice.getItemMeta(); sm.setDisplayName(ChatColor.GOLD + "Melange Spice"); sm.getPersistentDataContainer().set(spiceKey, PersistentDataType.STRING, "spice"); spice.setItemMeta(sm); if (player.getInventory().firstEmpty() < 0) { player.sendMessage("Make an empty inventory slot first."); return; } if (!economy.withdrawPlayer(player, price).transactionSuccess()) { player.sendMessage("Not enough Solaris, or economy unavailable."); return; } player.getInventory().addItem(spice); player.sendMessage(ChatColor.GOLD + "Bought " + quantity + " spice for " + economy.format(price) + "."); });
        NativeMenus.inventory(this, player, "Spice Seller · +35%", menu, actions);
    }

    /**
     * Clears every tagged spice stack in the main storage slots (armour and offhand are not
     * included) while summing their amounts. It then pays amount × price, after DuneCore's
     * adjustment, into the player's balance.
     */
    private void sellSpice(Player player) {
        int amount = 0; for (ItemStack item : player.getInventory().getStorageContents()) if (isSpice(item)) { amount += item.getAmount(); item.setAmount(0); }
        if (amount == 0) { player.sendMessage(ChatColor.RED + "You have no tagged spice to sell."); return; }
        // multiplyExact throws ArithmeticException instead of wrapping on int overflow. Example:
        // 40 spice at the default price of 15 gives 600 gross before adjustment.
        int price = Math.max(1, getConfig().getInt("currency.spice-price", 15)); int gross = Math.multiplyExact(amount, price); int net = callCoreSaleAdjustment(player, gross); economy.depositPlayer(player, net);
        player.sendMessage(ChatColor.GOLD + "Sold " + amount + " spice for " + economy.format(net) + ".");
    }
    /**
     * An item counts as spice only when its spiceKey tag holds the exact string "spice"; the
     * material does not matter.
     */
    private boolean isSpice(ItemStack item) { return item != null && item.hasItemMeta() && "spice".equals(item.getItemMeta().getPersistentDataContainer().get(spiceKey, PersistentDataType.STRING)); }
    /**
     * Calls DuneCore's processSpiceSale(Player, int) by reflection. A Number result is clamped to
     * at least 0; a non-number result, an absent or disabled DuneCore, or a reflection failure all
     * leave the gross unchanged.
     */
    private int callCoreSaleAdjustment(Player player, int gross) { Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore"); if (core == null || !core.isEnabled()) return gross; try { Object value = core.getClass().getMethod("processSpiceSale", Player.class, int.class).invoke(core, player, gross); return value instanceof Number n ? Math.max(0, n.intValue()) : gross; } catch (ReflectiveOperationException ex) { getLogger().warning("Could not apply DuneCore spice trade rules: " + ex.getMessage()); return gross; } }
    /**
     * Each planet gets an ender pearl in slot i with its id stored under this plugin's "planet"
     * key. The label shows the configured travel price, not the per-player fare from travelFare.
     * Slot actions call travel for the same planet.
     */
    private void openTravelMenu(Player player) { Inventory inv = Bukkit.createInventory(null, 9, ChatColor.DARK_AQUA + "Spacing Guild Travel"); for (int i=0;i<PLANETS.size();i++) { String planet=PLANETS.get(i); ItemStack item=new ItemStack(Material.ENDER_PEARL); ItemMeta meta=item.getItemMeta(); meta.setDisplayName(ChatColor.GOLD+planet+" — "+getConfig().getInt("currency.travel-price",100)+" Solaris"); meta.getPersistentDataContainer().set(new NamespacedKey(this,"planet"),PersistentDataType.STRING,planet); item.setItemMeta(meta); inv.setItem(i,item);} Map<Integer, Runnable> actions = new HashMap<>(); for (int i=0;i<PLANETS.size();i++) { String planet=PLANETS.get(i); actions.put(i, () -> travel(player, planet));} NativeMenus.inventory(this, player, "Spacing Guild Travel", inv, actions); }

    /**
     * Fallback click handler for the travel menu, matched by exact title. It cancels the click,
     * reads the planet tag, closes the menu and travels.
     */
    @EventHandler public void onTravelMenuClick(InventoryClickEvent event) { if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(ChatColor.DARK_AQUA + "Spacing Guild Travel")) return; event.setCancelled(true); ItemStack item=event.getCurrentItem(); if(item==null||!item.hasItemMeta())return; String planet=item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(this,"planet"),PersistentDataType.STRING); if(planet==null)return; player.closeInventory(); travel(player,planet); }
    /**
     * Steps run in a fixed order so no fare is taken for a refused trip: validate the planet, get
     * Arrakis authorization, then either a network transfer or a local teleport. In both branches
     * the fare is withdrawn before the move and deposited back if the move reports failure.
     */
    private void travel(Player player, String planet) {
        planet=planet.toLowerCase(Locale.ROOT); if(!PLANETS.contains(planet)){player.sendMessage(ChatColor.RED+"Unknown planet.");return;}
        if (planet.equals("arrakis") && !callCoreArrakisAuthorization(player)) { player.sendMessage(ChatColor.RED + "Arrakis travel was not authorized."); return; }
        // The network branch refunds only when sendToServer returns false. A message sent
        // successfully counts as success even though the proxy may still fail to connect the
        // player.
        if (networkEnabled && !planet.equalsIgnoreCase(localPlanet)) { String server = getConfig().getString("network.servers." + planet, ""); if (server.isBlank()) server = YamlConfiguration.loadConfiguration(new File(getDataFolder().getParentFile(), "DuneCore/config.yml")).getString("network.servers." + planet, ""); if (server.isBlank()) { player.sendMessage(ChatColor.RED + "The Guild server for " + planet + " is not configured."); return; } int fare=travelFare(player,planet); if(fare>0&&!economy.has(player,fare)){player.sendMessage(ChatColor.RED+"Not enough Solaris for the Guild fare.");return;} if(fare>0)economy.withdrawPlayer(player,fare); if(!sendToServer(player,server,planet)&&fare>0)economy.depositPlayer(player,fare); return; }
        // In the local branch a failed teleport returns the fare. The DuneCore arrival hook runs
        // only after a successful Arrakis teleport.
        World world=Bukkit.getWorld(planet); if(world==null){player.sendMessage(ChatColor.RED+"That planet is not loaded on this server.");return;} int fare=travelFare(player,planet); if(fare>0&&!economy.has(player,fare)){player.sendMessage(ChatColor.RED+"Not enough Solaris for the Guild fare.");return;} if(fare>0)economy.withdrawPlayer(player,fare); if(!player.teleport(world.getSpawnLocation())){if(fare>0)economy.depositPlayer(player,fare);player.sendMessage(ChatColor.RED+"Guild travel failed. Your fare was returned.");}else{player.sendMessage(ChatColor.AQUA+"Spacing Guild arrival: "+planet); if(planet.equals("arrakis"))callCoreArrakisArrival(player);}
    }
    /**
     * Writes the BungeeCord "Connect" request (subchannel then server name, each as modified UTF-8
     * via writeUTF) and sends it through the player. It returns true once the message is sent and
     * false on any exception, which lets travel refund the fare.
     */
    private boolean sendToServer(Player player, String server, String planet) { try { var bytes=new ByteArrayOutputStream(); var data=new DataOutputStream(bytes); data.writeUTF("Connect"); data.writeUTF(server); player.sendPluginMessage(this, "BungeeCord", bytes.toByteArray()); player.sendMessage(ChatColor.AQUA + "Spacing Guild transfer requested: " + planet); return true; } catch (Exception ex) { player.sendMessage(ChatColor.RED + "Guild transfer failed. Your fare was returned."); return false; } }
    /**
     * Without DuneCore, Arrakis travel is allowed. With DuneCore, only a Boolean TRUE result
     * authorizes, and a reflection failure denies.
     */
    private boolean callCoreArrakisAuthorization(Player player) { Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore"); if (core == null || !core.isEnabled()) return true; try { return Boolean.TRUE.equals(core.getClass().getMethod("authorizeArrakisTravel", Player.class).invoke(core, player)); } catch (ReflectiveOperationException ex) { getLogger().warning("Could not authorize Arrakis travel with DuneCore: "+ex.getMessage()); return false; } }
    /**
     * Fire-and-forget hook. A missing or disabled DuneCore skips it, and reflection errors are
     * only logged.
     */
    private void callCoreArrakisArrival(Player player) { Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore"); if (core == null || !core.isEnabled()) return; try { core.getClass().getMethod("enforceArrakisArrival", Player.class).invoke(core, player); } catch (ReflectiveOperationException ex) { getLogger().warning("Could not enforce Arrakis arrival rules: "+ex.getMessage()); } }
    /**
     * Arrakis is free when DuneCore's hasFreeArrakisTravel returns TRUE. Every other case,
     * including reflection errors, uses the configured travel price clamped to at least 0, so a
     * negative setting means free travel.
     */
    private int travelFare(Player player, String planet) { if(planet.equals("arrakis")){Plugin core=Bukkit.getPluginManager().getPlugin("DuneCore");if(core!=null&&core.isEnabled()){try{if(Boolean.TRUE.equals(core.getClass().getMethod("hasFreeArrakisTravel",Player.class).invoke(core,player)))return 0;}catch(ReflectiveOperationException ex){getLogger().warning("Could not check Arrakis travel rights: "+ex.getMessage());}}} return Math.max(0,getConfig().getInt("currency.travel-price",100)); }

    /**
     * Admin subcommands, gated by dune.admin. This method always returns true, so Bukkit never
     * prints the command's own usage text.
     */
    private boolean admin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dune.admin")) { sender.sendMessage(ChatColor.RED + "Admin only."); return true; }
        if (args.length < 2) { sender.sendMessage("Usage: /duneess admin <solari|teleport|spicebloom> ..."); return true; }
        // Requires exactly four arguments and an online target. Zero, negative, NaN and infinite
        // amounts all end in the same error message, because they are routed through the
        // NumberFormatException catch.
        if (args[1].equalsIgnoreCase("solari")) { if(args.length!=4){sender.sendMessage("Usage: /duneess admin solari <player> <amount>");return true;} Player target=Bukkit.getPlayerExact(args[2]); if(target==null){sender.sendMessage(ChatColor.RED+"That player must be online.");return true;} try{double amount=Double.parseDouble(args[3]); if(amount<=0||!Double.isFinite(amount))throw new NumberFormatException(); economy.depositPlayer(target,amount); sender.sendMessage(ChatColor.GREEN+"Added "+economy.format(amount)+" to "+target.getName()+"."); target.sendMessage(ChatColor.GOLD+"An admin added "+economy.format(amount)+" to your balance.");}catch(NumberFormatException ex){sender.sendMessage(ChatColor.RED+"Enter a positive Solaris amount.");} return true; }
        // The target is the named player or else the sending player. The bloom is placed relative
        // to the target, who must be in the world named "arrakis".
        if (args[1].equalsIgnoreCase("spicebloom")) { Player target=args.length>2?Bukkit.getPlayerExact(args[2]):sender instanceof Player p?p:null; if(target==null){sender.sendMessage("Usage: /duneess admin spicebloom [online player]");return true;} World bloomWorld = Bukkit.getWorld("arrakis"); if(bloomWorld == null){sender.sendMessage(ChatColor.RED+"Arrakis is not loaded on this server.");return true;} spawnSpiceBloom(sender,target,bloomWorld); return true; }
        if (!args[1].equalsIgnoreCase("teleport")) { sender.sendMessage("Usage: /duneess admin teleport <arrakis|sietch|spiceblow> [player]"); return true; }
        if (args.length < 3) { sender.sendMessage("Usage: /duneess admin teleport <arrakis|sietch|spiceblow> [player]"); return true; }
        // The optional player name is the fourth argument, after the destination. Console must
        // supply it.
        Player target = args.length > 3 ? Bukkit.getPlayerExact(args[3]) : sender instanceof Player p ? p : null;
        if (target == null) { sender.sendMessage(ChatColor.RED + "Specify an online player from console."); return true; }
        World arrakis = Bukkit.getWorld("arrakis"); if (arrakis == null) { sender.sendMessage(ChatColor.RED + "Arrakis is not loaded on this server."); return true; }
        switch (args[2].toLowerCase(Locale.ROOT)) {
            case "arrakis" -> finishTeleport(sender, target, arrakis.getSpawnLocation(), "Arrakis spawn");
            case "sietch" -> teleportToSietch(sender, target, arrakis);
            case "spiceblow" -> teleportToSpiceBlow(sender, target, arrakis);
            default -> sender.sendMessage("Usage: /duneess admin teleport <arrakis|sietch|spiceblow> [player]");
        }
        return true;
    }
    /**
     * Messages both sides on success. On failure only the sender hears about it.
     */
    private void finishTeleport(CommandSender sender, Player target, Location location, String label) {
        if (target.teleport(location)) { target.sendMessage(ChatColor.AQUA + "An admin sent you to " + label + "."); sender.sendMessage(ChatColor.GREEN + "Teleported " + target.getName() + " to " + label + "."); }
        else sender.sendMessage(ChatColor.RED + "Teleport failed.");
    }
    /**
     * Searches the 25 seeded candidate points nearest the origin for a generated sietch. A point
     * qualifies when a chest named "Personal Sietch Cache" sits 10 blocks toward -z of it. The
     * first match sends the target 14 blocks above the chest's height at the point itself.
     */
    private void teleportToSietch(CommandSender sender, Player target, World world) {
        // A target already on Arrakis searches around themselves; anyone elsewhere searches around
        // Arrakis spawn.
        Location origin = target.getWorld().equals(world) ? target.getLocation() : world.getSpawnLocation();
        for (long[] c : candidates(origin, 91574160868168L)) {
            int x = (int) c[0], z = (int) c[1];
            // load(true) generates the chunk if needed, so new terrain can be created during the
            // search.
            world.getChunkAt(x >> 4, z >> 4).load(true);
            int cx = x, cz = z - 10;
            // The vertical scan spans from 80 below to 5 above the surface height sampled 12
            // blocks off in x and z, clamped to the world's build limits.
            int estimate = world.getHighestBlockYAt(x + 12, z + 12);
            for (int y = Math.max(world.getMinHeight() + 1, estimate - 80); y <= Math.min(world.getMaxHeight() - 1, estimate + 5); y++) {
                var block = world.getBlockAt(cx, y, cz);
                if (block.getType() != Material.CHEST || !(block.getState() instanceof Chest chest) || !"Personal Sietch Cache".equals(chest.getCustomName())) continue;
                finishTeleport(sender, target, new Location(world, x + .5, y + 14, z + .5), "a sietch"); return;
            }
        }
        sender.sendMessage(ChatColor.RED + "No generated sietch was found nearby. Explore new Arrakis terrain, then retry.");
    }
    /**
     * Uses the same candidate grid as the sietch search but with a different salt, so it gets
     * different points. A point qualifies when its topmost block is magma or glowstone, and the
     * target lands 4 blocks off in +x and +z, one block above that column's surface.
     */
    private void teleportToSpiceBlow(CommandSender sender, Player target, World world) {
        for (long[] c : candidates(target.getWorld().equals(world) ? target.getLocation() : world.getSpawnLocation(), 6003378856558480463L)) {
            int x = (int) c[0], z = (int) c[1];
            world.getChunkAt(x >> 4, z >> 4).load(true);
            int top = world.getHighestBlockYAt(x, z);
            var marker = world.getBlockAt(x, top, z).getType();
            if (marker != Material.MAGMA_BLOCK && marker != Material.GLOWSTONE) continue;
            int sx = x + 4, sz = z + 4;
            finishTeleport(sender, target, new Location(world, sx + .5, world.getHighestBlockYAt(sx, sz) + 1, sz + .5), "a spice blow"); return;
        }
        sender.sendMessage(ChatColor.RED + "No spice blow was found nearby. Explore new Arrakis terrain, then retry.");
    }
    // One hashed candidate per 2000-block grid cell around the origin, sorted nearest first.
    private List<long[]> candidates(Location origin, long salt) {
        final int spacing = 2000;
        long gx0 = Math.floorDiv(origin.getBlockX(), spacing), gz0 = Math.floorDiv(origin.getBlockZ(), spacing);
        List<long[]> points = new ArrayList<>();
        for (long gx = gx0 - 2; gx <= gx0 + 2; gx++) for (long gz = gz0 - 2; gz <= gz0 + 2; gz++) {
            // Two independent hashes of the cell coordinates and salt give the x and z offsets;
            // the ~salt in the second keeps them from matching.
            long h1 = mix64(gx * 0x9E37_79B9_7F4A_7C15L ^ gz * 0xC2B2_AE3D_27D4_EB4FL ^ salt);
            long h2 = mix64(gz * 1609587929392839161L ^ gx * -8796714831421723037L ^ ~salt);
            long x = gx * spacing + 8 + Math.floorMod(h1, spacing - 16), z = gz * spacing + 8 + Math.floorMod(h2, spacing - 16);
            // The third element is the squared distance to the origin, used only for sorting.
            long dx = x - origin.getBlockX(), dz = z - origin.getBlockZ(); points.add(new long[]{x, z, dx * dx + dz * dz});
        }
        points.sort(Comparator.comparingLong(p -> p[2]));
        return points;
    }
    /**
     * Xor-shift and multiply bit mixer: each step spreads high bits into low bits, so neighbouring
     * cell coordinates give unrelated outputs.
     */
    private static long mix64(long z) { z = (z ^ z >>> 30) * 0xBF58_476D_1CE4_E5B9L; z = (z ^ z >>> 27) * 0x94D0_49BB_1331_11EBL; return z ^ z >>> 31; }
    /**
     * Needs the target in the given world. It picks the first direction whose 3×3 surface patch 50
     * blocks out is flat sand or red sand with open space above. It then turns that patch and the
     * block above its centre into magma and tells DuneCore about the bloom.
     */
    private void spawnSpiceBloom(CommandSender sender, Player target, World world) {
        if (!target.getWorld().equals(world)) { sender.sendMessage(ChatColor.RED+"The target must be on Arrakis."); return; }
        // Turns the player's yaw into the heading as an angle for cos/sin (yaw 0 faces +z, 90
        // faces -x). The loop below tries 25 directions 15° apart, nearest the heading first (0,
        // -15°, +15° and so on out to 180°), each 50 blocks out, and keeps the first that passes.
        double base = Math.toRadians(target.getLocation().getYaw() + 90);
        Block center = null;
        for (int i = 0; i < 25; i++) { int offset = (i + 1) / 2 * (i % 2 == 0 ? 1 : -1);
            double angle = base + Math.toRadians(offset * 15.0);
            // Example: yaw 0 gives base 90°, and cos(90°) = 0 and sin(90°) = 1, so the first try
            // lands 50 blocks toward +z.
            int x = target.getLocation().getBlockX() + (int) Math.round(Math.cos(angle) * 50);
            int z = target.getLocation().getBlockZ() + (int) Math.round(Math.sin(angle) * 50);
            int y = world.getHighestBlockYAt(x, z);
            boolean ok = true;
            for (int dx = -1; dx <= 1 && ok; dx++) for (int dz = -1; dz <= 1; dz++) {
                // Neighbours are checked at the centre's height, not their own, so the patch has
                // to be level: a raised or sunken neighbour fails the sand or passable test.
                var b = world.getBlockAt(x + dx, y, z + dz); if ((b.getType() != Material.SAND && b.getType() != Material.RED_SAND) || !world.getBlockAt(x + dx, y + 1, z + dz).isPassable()) { ok = false; break; }
            }
            // The centre also needs a second free block above it, because the bloom adds a magma
            // block at y + 1.
            if (ok && world.getBlockAt(x, y + 2, z).isPassable()) { center = world.getBlockAt(x, y, z); break; }
        }
        if (center == null) { sender.sendMessage(ChatColor.RED + "No clear sand patch was found 50 blocks ahead."); return; }
        int x = center.getX(), y = center.getY(), z = center.getZ();
        // Passing false skips physics updates, so the surrounding sand does not react while the
        // patch is rewritten.
        for (int dx=-1; dx<=1; dx++) for (int dz=-1; dz<=1; dz++) world.getBlockAt(x+dx,y,z+dz).setType(Material.MAGMA_BLOCK, false);
        world.getBlockAt(x, y+1, z).setType(Material.MAGMA_BLOCK, false);
        Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore");
        if (core != null && core.isEnabled()) {
            try {
                var method = core.getClass().getMethod("announceArrakisEvent", String.class, Location.class, String.class);
                // The id string combines world UID and coordinates, so each bloom position gets a
                // distinct id. The reported location is the raised centre block at y + 1.
                method.invoke(core, "spicebloom", new Location(world, x, y + 1, z), "bloom:" + world.getUID() + ":" + x + ":" + (y + 1) + ":" + z);
            } catch (ReflectiveOperationException ex) { getLogger().warning("Spice bloom announcement failed: " + ex.getMessage()); }
        }
        sender.sendMessage(ChatColor.GREEN + "Placed a spice bloom near " + x + ", " + z + ".");
        target.sendMessage(ChatColor.GOLD + "A spice bloom appeared about 50 blocks ahead.");
    }
    /**
     * Suggestions follow onCommand's argument positions. Admin branches, and other players' names
     * for balance, are offered only to senders with dune.admin. Everything else gets an empty
     * list.
     */
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return complete(List.of("help", "balance", "sell", "travel", "admin"), args[0]);
        if (args[0].equalsIgnoreCase("help") && args.length == 2) return complete(List.of("1", "2", "3", "4", "next", "previous", "menu"), args[1]);
        if (args[0].equalsIgnoreCase("travel") && args.length == 2) return complete(PLANETS, args[1]);
        if (args[0].equalsIgnoreCase("admin") && sender.hasPermission("dune.admin")) {
            if (args.length == 2) return complete(List.of("solari", "teleport", "spicebloom"), args[1]);
            if (args[1].equalsIgnoreCase("teleport") && args.length == 3) return complete(List.of("arrakis", "sietch", "spiceblow"), args[2]);
            if ((args[1].equalsIgnoreCase("spicebloom") || args[1].equalsIgnoreCase("solari")) && args.length == 3) return complete(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[2]);
            if (args[1].equalsIgnoreCase("teleport") && args.length == 4) return complete(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[3]);
        }
        if (args[0].equalsIgnoreCase("balance") && args.length == 2 && sender.hasPermission("dune.admin")) return complete(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        return List.of();
    }
    /**
     * Keeps options starting with the typed prefix, ignoring case, and sorts them
     * case-insensitively. An empty prefix returns every option.
     */
    private List<String> complete(Collection<String> options, String prefix) { return options.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))).sorted(String.CASE_INSENSITIVE_ORDER).toList(); }
}
