// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top; private final HumanEntity player;
    public InventoryView(Inventory top, HumanEntity player) { this.top = top; this.player = player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return top.title; }
}
