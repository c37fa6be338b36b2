// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A plain class with a public constructor in this stub, whereas in Bukkit Entity is an interface
 * that the server implements.
 */
public class Entity {
    private Location location; private boolean valid = true; private final UUID id = UUID.randomUUID(); private final PersistentDataContainer data = new PersistentDataContainer();
    public Entity(Location location) { this.location = location.clone(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isValid() { return valid; }
    public void remove() { valid = false; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public UUID getUniqueId() { return id; }
    public boolean teleport(Location to) { World w = to.getWorld(); if (!valid || w == null || Bukkit.getWorld(w.getName()) != w) return false; location = to.clone(); return true; }
}
