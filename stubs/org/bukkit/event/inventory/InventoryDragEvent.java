// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view; private boolean cancelled;
    public InventoryDragEvent(InventoryView view) { this.view = view; }
    public InventoryView getView() { return view; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
