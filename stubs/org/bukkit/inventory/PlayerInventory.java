// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

// 36 storage slots; slot 0 is the held hotbar slot.
public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) { super(owner, 36, "Inventory"); }
    public ItemStack getItemInMainHand() { ItemStack s = getItem(0); return s != null ? s : new ItemStack(Material.AIR, 0); }
    /**
     * Always 0; Paper returns the selected hotbar slot.
     */
    public int getHeldItemSlot() { return 0; }
}
