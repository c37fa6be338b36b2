// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
