/*
 * Tracks the one menu each player has open and turns slot clicks into scheduled actions. inventory
 * records the menu and makes sure the owning plug-in has a listener; the handlers then compare the
 * view's top inventory with the recorded one, so an entry for a replaced or closed menu matches
 * nothing.
 */
package com.example.dunegui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

/**
 * Opens chest menus whose slots run an action when clicked. A menu part that cancels its own
 * clicks in its own listener has handled them, so only clicks that no other listener cancelled
 * run an action here; either way each click acts once and moves no item.
 */
public final class NativeMenus implements Listener {
    private record Menu(Plugin plugin, Inventory inventory, Map<Integer, Runnable> actions) {}
    private static final Map<UUID, Menu> OPEN = new HashMap<>();
    /**
     * One listener per plug-in; when several plug-ins have registered, the first handler to run
     * cancels the click and ignoreCancelled skips the others, so an action runs once.
     */
    private static final Set<Plugin> REGISTERED = new HashSet<>();

    private NativeMenus() {}

    /**
     * The title names the menu for its caller; the player sees the inventory's own title.
     */
    public static void inventory(Plugin plugin, Player player, String title, Inventory inventory, Map<Integer, Runnable> actions) {
        if (REGISTERED.add(plugin)) Bukkit.getPluginManager().registerEvents(new NativeMenus(), plugin);
        // The actions are copied, so later changes to the caller's map do not reach the open menu;
        // a newer menu for the same player replaces the older entry.
        OPEN.put(player.getUniqueId(), new Menu(plugin, inventory, new HashMap<>(actions))); player.openInventory(inventory);
    }
    /**
     * Runs last and only when no other listener cancelled the click. Every click is cancelled
     * while the menu is on top; only a click in the menu itself runs its slot's action, on the
     * next tick.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void click(InventoryClickEvent event) { Menu menu = OPEN.get(event.getWhoClicked().getUniqueId()); if (menu == null || event.getView().getTopInventory() != menu.inventory()) return; event.setCancelled(true); Runnable action = event.getClickedInventory() == menu.inventory() ? menu.actions().get(event.getRawSlot()) : null; if (action != null) Bukkit.getScheduler().runTask(menu.plugin(), action); }
    /**
     * Drags are cancelled whenever the menu is on top, wherever their slots lie.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void drag(InventoryDragEvent event) { Menu menu = OPEN.get(event.getView().getPlayer().getUniqueId()); if (menu != null && event.getView().getTopInventory() == menu.inventory()) event.setCancelled(true); }
}
