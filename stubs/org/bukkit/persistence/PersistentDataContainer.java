// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.persistence;

import java.util.*;
import org.bukkit.NamespacedKey;

// Each value is kept with its primitive type; reading it as another type fails, as in Paper.
public class PersistentDataContainer {
    private record Value(Class<?> type, Object value) {}
    private final Map<NamespacedKey, Value> values = new LinkedHashMap<>();
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(Objects.requireNonNull(key), new Value(type.getPrimitiveType(), Objects.requireNonNull(value))); }
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Value v = values.get(key); if (v == null) return null;
        if (v.type != type.getPrimitiveType()) throw new IllegalArgumentException(key + " holds a " + v.type.getSimpleName() + ", not a " + type.getPrimitiveType().getSimpleName());
        return type.getComplexType().cast(v.value);
    }
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { Value v = values.get(key); return v != null && v.type == type.getPrimitiveType(); }
    public boolean has(NamespacedKey key) { return values.containsKey(key); }
    public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    public boolean isEmpty() { return values.isEmpty(); }
    public PersistentDataContainer copy() { PersistentDataContainer c = new PersistentDataContainer(); c.values.putAll(values); return c; } // stand-in only, for cloning
    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
