// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

// Raw slots number the top inventory first, then the bottom one.
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view; private final int raw; private final ClickType click; private boolean cancelled;
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) { this.view = view; raw = rawSlot; this.click = click; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return raw; }
    public ClickType getClick() { return click; }
    public Inventory getClickedInventory() { Inventory top = view.getTopInventory(); return raw < 0 ? null : raw < top.getSize() ? top : raw < top.getSize() + view.getBottomInventory().getSize() ? view.getBottomInventory() : null; }
    /**
     * Here a bottom slot is the raw slot minus the top size; Paper maps the first 27 bottom raw
     * slots to player slots 9-35, then the hotbar.
     */
    public int getSlot() { int top = view.getTopInventory().getSize(); return raw < top ? raw : raw - top; }
    public ItemStack getCurrentItem() { Inventory i = getClickedInventory(); return i == null ? null : i.getItem(getSlot()); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
