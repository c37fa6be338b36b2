// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.block;

import java.util.HashMap;

public class Chest extends BlockState {
    private String name;
    Chest(Block block) { super(block); name = Block.NAMES.getOrDefault(block.getWorld(), new HashMap<>()).get(block.pos()); }
    public String getCustomName() { return name; }
    public void setCustomName(String name) { this.name = name; }
    @Override public boolean update() { if (!super.update()) return false; Block.NAMES.computeIfAbsent(block.getWorld(), w -> new HashMap<>()).put(block.pos(), name); return true; }
}
