// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.inventory.*;

public class HumanEntity extends Entity implements InventoryHolder {
    private final String name; private final PlayerInventory inventory = new PlayerInventory(this); private final InventoryView crafting; private InventoryView open; private ItemStack cursor;
    public HumanEntity(String name, Location location) { super(location); this.name = name; open = crafting = new InventoryView(new Inventory(this, 5, "Crafting"), this); }
    public String getName() { return name; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return open; }
    public InventoryView openInventory(Inventory inventory) { return open = new InventoryView(inventory, this); }
    /**
     * Unlike Paper, this fires no InventoryCloseEvent; the view simply goes back to the crafting
     * view.
     */
    public void closeInventory() { open = crafting; }
    public ItemStack getItemOnCursor() { return cursor != null && cursor.getAmount() > 0 ? cursor : new ItemStack(Material.AIR, 0); }
    public void setItemOnCursor(ItemStack item) { cursor = item; }
}
