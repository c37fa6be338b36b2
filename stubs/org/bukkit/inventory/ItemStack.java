// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory;

import java.io.*;
import java.util.*;
import org.bukkit.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import static org.bukkit.persistence.PersistentDataType.*;

public class ItemStack implements Cloneable {
    private final Material type; private int amount; private ItemMeta meta = new ItemMeta();
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = Objects.requireNonNull(type); this.amount = amount; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta.clone(); }
    public boolean setItemMeta(ItemMeta m) { if (type.isAir()) return false; meta = m == null ? new ItemMeta() : m.clone(); return true; }
    public boolean hasItemMeta() { return !meta.equals(new ItemMeta()); }
    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && o.meta.equals(meta); }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public ItemStack clone() { try { ItemStack c = (ItemStack) super.clone(); c.meta = meta.clone(); return c; } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }

    // Format 1: material, amount, name if any, lore lines, persistent data as key, type tag (S, I or B) and value.
    public byte[] serializeAsBytes() {
        // Paper writes the stack as compressed NBT tagged with a data version, not this layout, so
        // bytes made here mean nothing to Paper.
        if (type.isAir() || amount <= 0) throw new IllegalArgumentException("Cannot serialize empty ItemStack");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); DataOutputStream o = new DataOutputStream(bytes); PersistentDataContainer d = meta.getPersistentDataContainer();
        try { o.writeByte(1); o.writeUTF(type.name()); o.writeInt(amount); o.writeBoolean(meta.hasDisplayName()); if (meta.hasDisplayName()) o.writeUTF(meta.getDisplayName());
            List<String> lore = meta.hasLore() ? meta.getLore() : List.of(); o.writeInt(lore.size()); for (String line : lore) o.writeUTF(line);
            o.writeInt(d.getKeys().size());
            for (NamespacedKey k : d.getKeys()) { o.writeUTF(k.getNamespace()); o.writeUTF(k.getKey());
                if (d.has(k, STRING)) { o.writeByte('S'); o.writeUTF(d.get(k, STRING)); }
                else if (d.has(k, INTEGER)) { o.writeByte('I'); o.writeInt(d.get(k, INTEGER)); }
                else { o.writeByte('B'); o.writeByte(d.get(k, BYTE)); } }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return bytes.toByteArray();
    }
    public static ItemStack deserializeBytes(byte[] bytes) {
        try { DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            if (in.readByte() != 1) throw new IllegalArgumentException("Unknown item data version");
            ItemStack s = new ItemStack(Material.valueOf(in.readUTF()), in.readInt()); if (s.type.isAir() || s.amount <= 0) throw new IllegalArgumentException("Empty item");
            if (in.readBoolean()) s.meta.setDisplayName(in.readUTF());
            List<String> lore = new ArrayList<>(); for (int i = in.readInt(); i > 0; i--) lore.add(in.readUTF()); s.meta.setLore(lore);
            PersistentDataContainer d = s.meta.getPersistentDataContainer();
            for (int i = in.readInt(); i > 0; i--) { NamespacedKey k = new NamespacedKey(in.readUTF(), in.readUTF());
                switch (in.readByte()) { case 'S' -> d.set(k, STRING, in.readUTF()); case 'I' -> d.set(k, INTEGER, in.readInt()); case 'B' -> d.set(k, BYTE, in.readByte()); default -> throw new IllegalArgumentException("Bad data type"); } }
            if (in.available() > 0) throw new IllegalArgumentException("Trailing item data");
            return s;
        } catch (IOException | NullPointerException e) { throw new IllegalArgumentException("Bad item data", e); }
    }
}
