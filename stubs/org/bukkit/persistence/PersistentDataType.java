// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
        private final Class<T> type;
        PrimitivePersistentDataType(Class<T> type) { this.type = type; }
        @Override public Class<T> getPrimitiveType() { return type; }
        @Override public Class<T> getComplexType() { return type; }
    }
}
