// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory.meta;

import java.util.*;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A concrete class in this stub, while Bukkit's ItemMeta is an interface whose implementations are
 * supplied by the server.
 */
public class ItemMeta implements Cloneable {
    private String name; private List<String> lore; private PersistentDataContainer data = new PersistentDataContainer();
    public String getDisplayName() { return name; }
    public void setDisplayName(String name) { this.name = name; }
    public boolean hasDisplayName() { return name != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    public boolean hasLore() { return lore != null; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public ItemMeta clone() { try { ItemMeta c = (ItemMeta) super.clone(); c.lore = getLore(); c.data = data.copy(); return c; } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }
    @Override public boolean equals(Object o) { return o instanceof ItemMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore) && data.equals(m.data); }
    @Override public int hashCode() { return Objects.hash(name, lore, data); }
}
