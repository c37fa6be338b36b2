// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.block;

import java.util.*;
import org.bukkit.*;

// A view of one position. Changed blocks and chest names are kept per world, by position.
public class Block {
    private static final Map<World, Map<List<Integer>, Material>> TYPES = new WeakHashMap<>(); static final Map<World, Map<List<Integer>, String>> NAMES = new WeakHashMap<>();
    private final World world; private final int x, y, z;
    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    List<Integer> pos() { return List.of(x, y, z); }
    public World getWorld() { return world; }
    public int getX() { return x; } public int getY() { return y; } public int getZ() { return z; }
    /**
     * Unset blocks read as sand from the minimum height up to y 64 and as air above it; Paper
     * reads the world's real blocks.
     */
    public Material getType() { Material m = TYPES.getOrDefault(world, Map.of()).get(pos()); return m != null ? m : y >= world.getMinHeight() && y <= 64 ? Material.SAND : Material.AIR; }
    public void setType(Material type) { setType(type, true); }
    /**
     * applyPhysics is ignored here.
     */
    public void setType(Material type, boolean applyPhysics) { if (y < world.getMinHeight() || y >= world.getMaxHeight()) return; TYPES.computeIfAbsent(world, w -> new HashMap<>()).put(pos(), type); if (type != Material.CHEST) NAMES.getOrDefault(world, new HashMap<>()).remove(pos()); }
    public boolean isPassable() { return !getType().isSolid(); }
    public BlockState getState() { return getType() == Material.CHEST ? new Chest(this) : new BlockState(this); }
}
