// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory;

import java.util.HashMap;

// Slots hold live stacks, as Paper's item mirrors do: a stack set to amount 0 or less empties its slot.
public class Inventory {
    private final InventoryHolder holder; final String title; private final ItemStack[] items;
    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; this.title = title; items = new ItemStack[size]; }
    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public ItemStack getItem(int slot) { return empty(items[slot]) ? items[slot] = null : items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = empty(item) ? null : item.clone(); }
    public ItemStack[] getContents() { ItemStack[] c = new ItemStack[items.length]; for (int i = 0; i < c.length; i++) c[i] = getItem(i); return c; }
    public ItemStack[] getStorageContents() { return getContents(); }
    public int firstEmpty() { for (int i = 0; i < items.length; i++) if (getItem(i) == null) return i; return -1; }
    // Fills similar stacks first, then empty slots; returns by argument index what did not fit.
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            // Null or empty arguments are skipped here; Paper rejects a null argument with an
            // IllegalArgumentException.
            ItemStack it = add[n]; if (empty(it)) continue; int rest = it.getAmount(), max = it.getMaxStackSize();
            for (int i = 0; i < items.length && rest > 0; i++) { ItemStack s = getItem(i); if (s != null && s.getAmount() < max && s.isSimilar(it)) { int k = Math.min(rest, max - s.getAmount()); s.setAmount(s.getAmount() + k); rest -= k; } }
            for (int i = 0; i < items.length && rest > 0; i++) if (getItem(i) == null) { items[i] = it.clone(); items[i].setAmount(Math.min(rest, max)); rest -= max; }
            if (rest > 0) { ItemStack c = it.clone(); c.setAmount(rest); left.put(n, c); }
        }
        return left;
    }
    private static boolean empty(ItemStack s) { return s == null || s.getType().isAir() || s.getAmount() <= 0; }
}
