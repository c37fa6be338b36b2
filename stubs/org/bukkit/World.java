// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

// Flat sand up to y 64, air above. Block keeps the blocks that setType changed, and chest names.
public class World {
    private final String name; private final UUID uid = UUID.randomUUID(); private final List<Entity> entities = new ArrayList<>(); final Set<Long> loaded = new HashSet<>();
    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Location getSpawnLocation() { return new Location(this, .5, getHighestBlockYAt(0, 0) + 1, .5); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public int getHighestBlockYAt(int x, int z) { int y = getMaxHeight() - 1; while (y > getMinHeight() && getBlockAt(x, y, z).getType().isAir()) y--; return y; }
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    /**
     * The drop lands exactly at the given location; Bukkit's dropItemNaturally shifts it by a
     * small random offset.
     */
    public Item dropItemNaturally(Location at, ItemStack item) { Item drop = new Item(at, item); entities.add(drop); return drop; }
    public List<Entity> getEntities() { entities.removeIf(e -> !e.isValid()); return new ArrayList<>(entities); }
}
