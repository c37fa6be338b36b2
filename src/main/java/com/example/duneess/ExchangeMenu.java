/*
 * A chest-menu and command front end for a player item exchange whose listings live in
 * ExchangeStore's SQL database. Commands and menu buttons lead into browse, confirm, buy, cancel
 * and sell. Each menu is a 54-slot inventory whose Screen holder maps slots to Runnables, and the
 * click handler runs them a tick later, and only for the owner while that inventory is still open.
 * Database work goes through execute, which turns IllegalArgumentException into a chat message and
 * SQLException into clearing ready, so the next connected call retries initialize. register must
 * run before the command or listeners do anything.
 */
package com.example.duneess;

import com.example.dunegui.NativeMenus;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

final class ExchangeMenu implements Listener, CommandExecutor, TabCompleter {
    /**
     * CATEGORIES and ICONS are read by the same index in home, so both lists must keep the same
     * length and order.
     */
    private static final List<String> CATEGORIES = List.of("ores", "spice", "building", "equipment", "farming", "misc");
    /**
     * "all" means no planet filter; origin skips it when matching world names.
     */
    private static final List<String> PLANETS = List.of("all", "arrakis", "giedi_prime", "caladan", "kaitain", "sigma_draconis_iv");
    private static final List<Material> ICONS = List.of(Material.IRON_PICKAXE, Material.ORANGE_DYE, Material.BRICKS, Material.IRON_SWORD, Material.WHEAT, Material.CHEST);

    private final DuneEss plugin;
    private final ExchangeStore store;
    /**
     * Per-player planet choice, read with "all" as the default and removed on quit.
     */
    private final Map<UUID, String> planetFilters = new HashMap<>();
    /**
     * Becomes true once store.initialize succeeds and is reset to false by execute on any
     * SQLException.
     */
    private boolean ready;

    /**
     * Holder that marks an inventory as one of these menus; actions is keyed by raw slot, and
     * within the top inventory that equals the slot index.
     */
    static final class Screen implements InventoryHolder {
        final UUID owner;
        final Map<Integer, Runnable> actions = new HashMap<>();
        Inventory inventory; String title;
        Screen(UUID owner) { this.owner = owner; }
        @Override public Inventory getInventory() { return inventory; }
    }
    /**
     * Lets lambdas throw SQLException so execute can report it instead of each caller catching it.
     */
    @FunctionalInterface private interface Operation { void run() throws SQLException; }

    ExchangeMenu(DuneEss plugin) { this.plugin = plugin; this.store = new ExchangeStore(plugin::connectEconomyDatabase); }

    void register() {
        PluginCommand command = Objects.requireNonNull(plugin.getCommand("exchange"));
        command.setExecutor(this); command.setTabCompleter(this);
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // A failed initialize only logs; ready stays false and connected retries on later player
        // actions.
        try { store.initialize(); ready = true; }
        catch (SQLException ex) { plugin.getLogger().warning("CHOAM is offline until the shared PostgreSQL economy is connected."); }
    }

    /**
     * Retries initialize on each call while not ready, then tells the player nothing was changed
     * so that callers can simply return.
     */
    private boolean connected(Player p) {
        if (!ready) {
            try { store.initialize(); ready = true; } catch (SQLException ignored) {}
        }
        if (!ready) p.sendMessage(ChatColor.YELLOW + "CHOAM is not connected. Ask an operator to configure DuneCore PostgreSQL and restart DuneEss. No items or Solaris were taken.");
        return ready;
    }

    // Resolves the player's house through DuneCore, if installed.
    private String faction(Player p) {
        Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore");
        if (core != null) try {
            // String.valueOf turns a null result into "null", which, like any name outside the
            // five houses, falls back to "Spacing Guild".
            String house = String.valueOf(core.getClass().getMethod("factionOf", Player.class).invoke(core, p));
            return List.of("Fremen", "Atreides", "Harkonnen", "Corrino", "Ordos").contains(house) ? house : "Spacing Guild";
        } catch (ReflectiveOperationException ignored) {}
        return "Spacing Guild";
    }
    /**
     * Uses the same house mapping as the pane colour in screen, so the title tint and the border
     * agree.
     */
    private ChatColor tint(Player p) { return switch (faction(p)) { case "Atreides" -> ChatColor.AQUA; case "Harkonnen" -> ChatColor.RED; case "Corrino" -> ChatColor.GOLD; case "Fremen" -> ChatColor.YELLOW; case "Ordos" -> ChatColor.GREEN; default -> ChatColor.LIGHT_PURPLE; }; }
    private ItemStack icon(Material material, String name, String... lore) { ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(Arrays.asList(lore)); item.setItemMeta(meta); return item; }
    /**
     * Builds the shared frame: the stored title is uncoloured while the inventory title carries
     * the house tint.
     */
    private Screen screen(Player p, String title) {
        Screen s = new Screen(p.getUniqueId()); s.title = "CHOAM | " + title;
        s.inventory = Bukkit.createInventory(s, 54, tint(p) + "CHOAM | " + title);
        Material glass = switch (faction(p)) { case "Atreides" -> Material.CYAN_STAINED_GLASS_PANE; case "Harkonnen" -> Material.RED_STAINED_GLASS_PANE; case "Corrino" -> Material.YELLOW_STAINED_GLASS_PANE; case "Ordos" -> Material.GREEN_STAINED_GLASS_PANE; case "Fremen" -> Material.ORANGE_STAINED_GLASS_PANE; default -> Material.PURPLE_STAINED_GLASS_PANE; };
        // Fills rows 0 and 5 and columns 0 and 8; for example slot 17 (17 % 9 == 8) is border,
        // leaving 28 inner slots from 10 to 43.
        for (int i = 0; i < 54; i++) if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) s.inventory.setItem(i, icon(glass, " "));
        // Slot 49 defaults to returning home; screens that need other behaviour call button on 49
        // again.
        button(s, 49, Material.BARRIER, "Back to Exchange", () -> home(p)); return s;
    }
    /**
     * Writing the same slot twice replaces both the icon and the action, which is how home swaps
     * Back for Close.
     */
    private void button(Screen s, int slot, Material material, String title, Runnable action, String... lore) { s.inventory.setItem(slot, icon(material, ChatColor.GOLD + title, lore)); s.actions.put(slot, action); }

    private void home(Player p) {
        Screen s = screen(p, faction(p));
        // Category buttons occupy slots 10 to 15 in list order and each opens page 0 of that
        // category.
        for (int i = 0; i < CATEGORIES.size(); i++) { String category = CATEGORIES.get(i); button(s, 10+i, ICONS.get(i), category.toUpperCase(Locale.ROOT), () -> browse(p, category, 0, false, false)); }
        button(s, 29, Material.EMERALD, "Buy / All Items", () -> browse(p, "all", 0, false, false));
        button(s, 31, Material.CHEST, "Sell Held Item", () -> { p.closeInventory(); p.sendMessage(ChatColor.YELLOW + "Hold the item to list, then /exchange sell <amount> <price-each>. Example: /exchange sell 16 25"); }, "Tagged Dune items and their attributes are preserved.", "Price is for ONE item.");
        button(s, 33, Material.BOOK, "My Listings", () -> browse(p, "all", 0, true, false), "Cancel and reclaim your unsold items.");
        // The label shows the current filter because home is rebuilt each time it opens.
        button(s, 40, Material.COMPASS, "Planet: " + planetFilters.getOrDefault(p.getUniqueId(), "all"), () -> planetMenu(p));
        button(s, 38, Material.PAPER, "Trading Guide", () -> { p.sendMessage(ChatColor.YELLOW + "/exchange sell <amount> <price> · /exchange buy <id> · /exchange cancel <id> · /exchange mine"); p.sendMessage(ChatColor.GRAY + "Purchases buy one item. Listings reserve the offered items. Website demo offers cannot be purchased."); });
        if (p.hasPermission("dune.admin")) button(s, 42, Material.COMMAND_BLOCK, "Exchange Administration", () -> admin(p));
        button(s, 49, Material.BARRIER, "Close", p::closeInventory); NativeMenus.inventory(plugin, p, s.title, s.inventory, s.actions);
    }
    /**
     * Planet buttons sit in slots 11 to 16; choosing one stores the filter and jumps straight to
     * the all-items view.
     */
    private void planetMenu(Player p) { Screen s = screen(p, "Planet Filter"); for (int i = 0; i < PLANETS.size(); i++) { String planet = PLANETS.get(i); button(s, 11+i, Material.COMPASS, planet, () -> { planetFilters.put(p.getUniqueId(), planet); browse(p, "all", 0, false, false); }); } NativeMenus.inventory(plugin, p, s.title, s.inventory, s.actions); }
    /**
     * Permission is checked again here because the command and the home button both reach this
     * method.
     */
    private void admin(Player p) { if (!p.hasPermission("dune.admin")) return; Screen s = screen(p, "Administration"); button(s, 20, Material.BOOK, "All Listings", () -> browse(p, "all", 0, false, true), "All planets. Read-only inspection; normal ownership rules apply."); button(s, 24, Material.REDSTONE, "Check Database", () -> { if (connected(p)) p.sendMessage(ChatColor.GREEN + "Shared CHOAM database connected."); }); NativeMenus.inventory(plugin, p, s.title, s.inventory, s.actions); }

    /**
     * Prefers the Base64 serialized stack, keeping meta and tags, and falls back to the bare
     * material name. The amount is forced to 1 so callers set the quantity themselves, and an
     * unusable material throws IllegalArgumentException, which execute shows to the player.
     */
    private ItemStack decode(ExchangeStore.Listing offer) {
        ItemStack item;
        if (offer.payload() != null && !offer.payload().isBlank()) item = ItemStack.deserializeBytes(Base64.getDecoder().decode(offer.payload()));
        else { Material material = Material.matchMaterial(offer.material()); if (material == null || material.isAir() || !material.isItem()) throw new IllegalArgumentException("This item is unsupported on this server; contact an operator."); item = new ItemStack(material); }
        item.setAmount(1); return item;
    }
    private void browse(Player p, String category, int page, boolean mine, boolean admin) {
        // My Listings and admin views ignore the planet filter; only the public browse applies it,
        // and the seller filter is null unless mine.
        if (admin && !p.hasPermission("dune.admin")) return; if (!connected(p)) return;
        execute(p, () -> { int current = Math.max(0, page); String planet = mine || admin ? "all" : planetFilters.getOrDefault(p.getUniqueId(), "all"); List<ExchangeStore.Listing> rows = store.browse(category, planet, mine ? p.getUniqueId() : null, current); Screen s = screen(p, (mine ? "My Listings" : admin ? "All Listings" : category) + " · " + (current + 1)); int slot = 10;
            // At most 28 rows are drawn; the slot skips columns 0 and 8, so the 8th row lands in
            // 19 after 17 and 18 are passed. A row that cannot be decoded shows as paper rather
            // than disappearing. A click opens a reclaim confirmation for the seller and a
            // purchase confirmation for anyone else.
            for (ExchangeStore.Listing row : rows.subList(0, Math.min(28, rows.size()))) { while (slot % 9 == 0 || slot % 9 == 8) slot++; ItemStack item; try { item = decode(row); } catch (RuntimeException ex) { item = new ItemStack(Material.PAPER); } ItemMeta meta = item.getItemMeta(); meta.setDisplayName(ChatColor.GOLD + "#" + row.id() + " " + (row.displayName() == null ? row.material() : row.displayName())); meta.setLore(List.of("Quantity: " + row.quantity(), "Each: " + row.price() + " Solaris", "Seller: " + row.sellerName(), "Planet: " + row.origin(), row.seller().equals(p.getUniqueId()) ? "Click to reclaim unsold items" : "Click to review purchase")); item.setItemMeta(meta); s.inventory.setItem(slot, item); s.actions.put(slot, () -> confirm(p, row.id(), row.seller().equals(p.getUniqueId()))); slot++; }
            if (rows.isEmpty()) s.inventory.setItem(22, icon(Material.PAPER, "No matching listings", "Try another planet or list a held item."));
            // Next appears only when the store returned more than 28 rows; the page index is
            // clamped at 0 above, so Previous never goes negative.
            if (current > 0) button(s, 45, Material.ARROW, "Previous", () -> browse(p, category, current - 1, mine, admin)); if (rows.size() > 28) button(s, 53, Material.ARROW, "Next", () -> browse(p, category, current + 1, mine, admin));
            NativeMenus.inventory(plugin, p, s.title, s.inventory, s.actions); });
    }
    /**
     * Re-reads the listing by id so the confirmation reflects current data, and refuses a reclaim
     * of someone else's listing before drawing anything.
     */
    private void confirm(Player p, long id, boolean reclaim) { execute(p, () -> { ExchangeStore.Listing row = store.find(id); if (reclaim && !row.seller().equals(p.getUniqueId())) throw new IllegalArgumentException("You can reclaim only your own listings."); Screen s = screen(p, reclaim ? "Reclaim Listing" : "Confirm Purchase"); s.inventory.setItem(22, icon(decode(row).getType(), "#" + id + " " + (row.displayName() == null ? row.material() : row.displayName()), "Seller: " + row.sellerName(), reclaim ? "Return " + row.quantity() + " unsold items" : "Buy ONE for " + row.price() + " Solaris"));
        // Closing the menu first means buy or cancel report only through chat.
        button(s, 30, Material.LIME_CONCRETE, reclaim ? "Confirm Reclaim" : "Confirm Purchase", () -> { p.closeInventory(); if (reclaim) cancel(p, id); else buy(p, id); }); button(s, 32, Material.RED_CONCRETE, "Never Mind", () -> home(p)); NativeMenus.inventory(plugin, p, s.title, s.inventory, s.actions); }); }

    /**
     * Simulates free space without changing the inventory: an empty slot counts a full max stack,
     * and a similar stack counts its headroom. Example: amount 20, max 16, one empty slot leaves
     * 4, then a similar stack of 10 adds 6 headroom and returns true.
     */
    private boolean fits(Player p, ItemStack item, int amount) {
        int remaining = amount;
        for (ItemStack slot : p.getInventory().getStorageContents()) { if (slot == null || slot.getType().isAir()) remaining -= item.getMaxStackSize(); else if (slot.isSimilar(item)) remaining -= Math.max(0, item.getMaxStackSize() - slot.getAmount()); if (remaining <= 0) return true; }
        return false;
    }
    /**
     * Whatever addItem cannot place is dropped at the player's feet, and saveData then writes the
     * changed inventory.
     */
    private void deliver(Player p, ItemStack item, int amount) { item.setAmount(amount); for (ItemStack left : p.getInventory().addItem(item).values()) p.getWorld().dropItemNaturally(p.getLocation(), left); p.saveData(); }
    private void sell(Player p, int amount, BigDecimal price) throws SQLException {
        // Input bounds are left to ExchangeStore.validate; this method only checks that the hand
        // holds at least the amount.
        ExchangeStore.validate(amount, price); ItemStack held = p.getInventory().getItemInMainHand();
        if (held.getType().isAir() || amount > held.getAmount()) throw new IllegalArgumentException("Hold at least that many items in your main hand.");
        // Any persistent-data key whose name contains "admin" blocks the listing, whatever its
        // namespace.
        if (held.hasItemMeta()) for (NamespacedKey key : held.getItemMeta().getPersistentDataContainer().getKeys()) if (key.getKey().contains("admin")) throw new IllegalArgumentException("Administrative tools cannot be listed.");
        // One-item clone is what gets serialized; the colour-stripped name is cut to 120
        // characters.
        ItemStack unit = held.clone(); unit.setAmount(1); String name = unit.hasItemMeta() && unit.getItemMeta().hasDisplayName() ? ChatColor.stripColor(unit.getItemMeta().getDisplayName()) : unit.getType().name(); if (name.length() > 120) name = name.substring(0, 120);
        // The held stack is reduced only after store.list returns, so a failed insert leaves the
        // items in hand.
        store.list(p.getUniqueId(), p.getName(), origin(p), category(unit), unit.getType().name(), amount, price, Base64.getEncoder().encodeToString(unit.serializeAsBytes()), name); held.setAmount(held.getAmount() - amount); p.saveData(); p.sendMessage(ChatColor.GREEN + "Listed " + amount + " " + name + " at " + price + " Solaris each.");
    }
    /**
     * World names are lowercased and hyphens become underscores before substring matching, so
     * "Arrakis-North" becomes "arrakis_north" and matches arrakis; no match uses
     * plugin.localPlanet.
     */
    private String origin(Player p) { String world = p.getWorld().getName().toLowerCase(Locale.ROOT).replace('-', '_'); for (String planet : PLANETS) if (!planet.equals("all") && world.contains(planet)) return planet; return plugin.localPlanet(); }
    /**
     * Checks run in a fixed order and the first match wins: a spice tag, then ore and equipment
     * name fragments, then farming, then block versus misc. For example, OAK_LOG falls to building
     * and STICK to misc.
     */
    static String category(ItemStack item) {
        if (item.hasItemMeta()) { String kind = item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING); if (kind != null && kind.toLowerCase(Locale.ROOT).contains("spice")) return "spice"; }
        String n = item.getType().name();
        if (n.contains("ORE") || n.contains("INGOT") || n.contains("DEBRIS") || n.contains("DIAMOND") || n.contains("EMERALD") || n.contains("COAL") || n.contains("REDSTONE") || n.contains("RAW_") || n.contains("LAPIS") || n.contains("QUARTZ")) return "ores";
        if (n.contains("SWORD") || n.contains("PICKAXE") || n.endsWith("AXE") || n.contains("HELMET") || n.contains("CHESTPLATE") || n.contains("LEGGINGS") || n.contains("BOOTS") || n.contains("ELYTRA") || n.contains("BOW") || n.contains("SHOVEL") || n.contains("HOE") || n.equals("SHIELD") || n.equals("TRIDENT") || n.equals("FISHING_ROD") || n.equals("ENCHANTED_BOOK")) return "equipment";
        if (item.getType().isEdible() || n.contains("WHEAT") || n.contains("SEED") || n.contains("SAPLING")) return "farming";
        return item.getType().isBlock() ? "building" : "misc";
    }
    /**
     * Room for one item is checked before store.buy, so the purchase is not recorded when delivery
     * has nowhere to go.
     */
    private void buy(Player p, long id) { if (!connected(p)) return; execute(p, () -> { ItemStack item = decode(store.find(id)); if (!fits(p, item, 1)) throw new IllegalArgumentException("Make room in your inventory first."); ExchangeStore.Listing bought = store.buy(p.getUniqueId(), id); deliver(p, item, 1); p.sendMessage(ChatColor.GREEN + "Purchased one item for " + bought.price() + " Solaris."); }); }
    /**
     * Room for the whole remaining quantity is checked first, and the quantity delivered is the
     * one returned by store.cancel.
     */
    private void cancel(Player p, long id) { if (!connected(p)) return; execute(p, () -> { ExchangeStore.Listing before = store.find(id); ItemStack item = decode(before); if (!fits(p, item, before.quantity())) throw new IllegalArgumentException("Make room for all " + before.quantity() + " items first."); ExchangeStore.Listing cancelled = store.cancel(p.getUniqueId(), id); deliver(p, item, cancelled.quantity()); p.sendMessage(ChatColor.GREEN + "Listing cancelled. Unsold items returned."); }); }
    /**
     * Only these two exception types are handled; messages from IllegalArgumentException go to the
     * player as written, while SQL failures log only the SQL state.
     */
    private void execute(Player p, Operation action) { try { action.run(); } catch (IllegalArgumentException ex) { p.sendMessage(ChatColor.YELLOW + ex.getMessage()); } catch (SQLException ex) { ready = false; plugin.getLogger().warning("CHOAM SQL operation failed: " + ex.getSQLState()); p.sendMessage(ChatColor.RED + "The market database is unavailable. Please try again later."); } }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are refused because every action needs a player inventory.
        if (!(sender instanceof Player p)) { sender.sendMessage("Open the CHOAM exchange in-game with /exchange."); return true; }
        if (args.length == 0) { home(p); return true; }
        String action = args[0].toLowerCase(Locale.ROOT);
        // Admin and help are handled before the connection check, so those menus still open while
        // the database is down.
        if (action.equals("admin")) { if (p.hasPermission("dune.admin")) admin(p); else p.sendMessage(ChatColor.RED + "Operators only."); return true; }
        if (action.equals("help")) { home(p); return true; }
        if (!connected(p)) return true;
        // NumberFormatException from the integer, long or BigDecimal parse is rethrown as
        // IllegalArgumentException so execute shows a usage hint.
        execute(p, () -> { try { switch (action) {
            case "sell" -> { if (args.length != 3) throw new IllegalArgumentException("/exchange sell <amount> <price-each>"); sell(p, Integer.parseInt(args[1]), new BigDecimal(args[2])); }
            // Buy and cancel by id still go through the confirmation screen rather than acting at
            // once.
            case "buy", "cancel" -> { if (args.length != 2) throw new IllegalArgumentException("/exchange " + action + " <listing-id>"); long id = Long.parseLong(args[1]); if (id < 1) throw new IllegalArgumentException("Listing IDs are positive numbers."); confirm(p, id, action.equals("cancel")); }
            case "mine" -> browse(p, "all", 0, true, false);
            default -> p.sendMessage(ChatColor.YELLOW + "Use /exchange, /exchange sell <amount> <price>, /exchange buy <id>, /exchange cancel <id>, or /exchange mine.");
        } } catch (NumberFormatException ex) { throw new IllegalArgumentException("Enter a valid amount, price and listing ID."); } });
        return true;
    }
    /**
     * Completes only the first argument, and hides admin from senders without dune.admin.
     */
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { if (args.length != 1) return List.of(); return List.of("help", "sell", "buy", "cancel", "mine", "admin").stream().filter(s -> !s.equals("admin") || sender.hasPermission("dune.admin")).filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT))).toList(); }
    /**
     * Every click is cancelled while a Screen is on top, including clicks in the player's own
     * inventory. An action fires only for the owner, only for a top-inventory click that is not a
     * double-click, and a tick later, after checking that the same inventory is still open.
     */
    @EventHandler public void click(InventoryClickEvent e) { if (!(e.getView().getTopInventory().getHolder() instanceof Screen screen)) return; e.setCancelled(true); if (!(e.getWhoClicked() instanceof Player p) || !screen.owner.equals(p.getUniqueId()) || e.getClickedInventory() != e.getView().getTopInventory() || e.getClick() == ClickType.DOUBLE_CLICK) return; Runnable action = screen.actions.get(e.getRawSlot()); if (action != null) Bukkit.getScheduler().runTask(plugin, () -> { if (p.isOnline() && p.getOpenInventory().getTopInventory() == screen.inventory) action.run(); }); }
    /**
     * Drags are blocked outright because the menus hold no real items to move.
     */
    @EventHandler public void drag(InventoryDragEvent e) { if (e.getView().getTopInventory().getHolder() instanceof Screen) e.setCancelled(true); }
    /**
     * Drops the planet filter so the map does not keep entries for players who have left.
     */
    @EventHandler public void quit(PlayerQuitEvent e) { planetFilters.remove(e.getPlayer().getUniqueId()); }
}
