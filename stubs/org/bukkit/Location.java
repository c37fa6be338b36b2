// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

// Minecraft convention: yaw 0 faces +Z (south), 90 faces -X (west).
public class Location implements Cloneable {
    /**
     * All fields are final and there are no setters, so a Location here never changes after
     * creation, unlike Bukkit's, which has setters such as setX and setYaw.
     */
    private final World world; private final double x, y, z; private final float yaw, pitch;
    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) { this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; }
    public World getWorld() { return world; }
    public double getX() { return x; } public double getY() { return y; } public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); } public int getBlockY() { return (int) Math.floor(y); } public int getBlockZ() { return (int) Math.floor(z); }
    public float getYaw() { return yaw; } public float getPitch() { return pitch; }
    public double distanceSquared(Location o) { if (world == null || world != o.world) throw new IllegalArgumentException("Cannot measure distance between worlds"); return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
    @Override public Location clone() { try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }
}
