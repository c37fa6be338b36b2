/*
 * Builds a nine-slot chest menu from a fixed button list and turns clicks in it into commands run
 * as the player. register must have added the listener for clicks to do anything; both handlers
 * recognise the menu only by its title, so any view with that exact title is treated as this menu.
 */
package com.example.duneess;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The basics menu that /duneess opens for a player: one button for each basic job, running its
 * existing command.
 */
final class EssentialsBasics implements Listener {
    private static final String TITLE = ChatColor.DARK_RED + "Dune Basics";
    /**
     * slot is an index into the nine-slot top inventory, where raw slot and inventory index are
     * the same number.
     */
    private record Button(int slot, Material icon, String name, String description, String command) {}
    /**
     * Buttons sit on the even slots 0 to 8; a click on an odd slot matches no button and is only
     * cancelled.
     */
    private static final List<Button> BUTTONS = List.of(
            new Button(0, Material.GOLD_INGOT, "Solaris Balance", "Check your Solaris wallet.", "duneess balance"),
            new Button(2, Material.ORANGE_DYE, "Sell Spice", "Sell all tagged spice in your inventory.", "duneess sell"),
            new Button(4, Material.ENDER_PEARL, "Spacing Guild Travel", "Open the Spacing Guild planet selector.", "duneess travel"),
            new Button(6, Material.EMERALD, "CHOAM Exchange", "Buy and sell items with other players.", "exchange"),
            new Button(8, Material.WRITABLE_BOOK, "Field Guide", "Open the Dune Field Guide.", "duneess help menu"));
    private final DuneEss plugin;

    EssentialsBasics(DuneEss plugin) { this.plugin = plugin; }

    void register() { Bukkit.getPluginManager().registerEvents(this, plugin); }
    void menu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 9, TITLE);
        // Each call builds a fresh inventory with no holder, so two players viewing the menu share
        // nothing.
        for (Button button : BUTTONS) { ItemStack item = new ItemStack(button.icon()); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(ChatColor.GOLD + button.name()); meta.setLore(List.of(ChatColor.GRAY + button.description(), ChatColor.GREEN + "Click to run")); item.setItemMeta(meta); inv.setItem(button.slot(), item); }
        player.openInventory(inv);
    }
    /**
     * The menu is closed before the command runs, so a command that opens another menu shows it.
     */
    private void run(Player player, Button button) { player.closeInventory(); player.performCommand(button.command()); }
    /**
     * Every click in the view is cancelled while the menu is on top; only a button in the menu
     * runs.
     */
    @EventHandler public void onClick(InventoryClickEvent event) { if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(TITLE)) return; event.setCancelled(true); if (event.getClickedInventory() != event.getView().getTopInventory()) return; for (Button button : BUTTONS) if (button.slot() == event.getRawSlot()) run(player, button); }
    /**
     * Drags are cancelled whenever the menu is on top, even ones that touch only the player's own
     * inventory.
     */
    @EventHandler public void onDrag(InventoryDragEvent event) { if (event.getView().getTitle().equals(TITLE)) event.setCancelled(true); }
}
