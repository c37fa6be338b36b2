// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

public class Chunk {
    private final World world; private final long key;
    Chunk(World world, int x, int z) { this.world = world; key = (long) x << 32 | (z & 0xffffffffL); }
    public boolean load(boolean generate) { world.loaded.add(key); return true; } // flat terrain: nothing to generate
    public boolean isLoaded() { return world.loaded.contains(key); }
}
