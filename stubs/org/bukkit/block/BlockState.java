// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    final Block block; private final Material type;
    BlockState(Block block) { this.block = block; type = block.getType(); }
    public Material getType() { return type; }
    public boolean update() { return block.getType() == type; } // fails once the block has changed type
}
