// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.configuration.file;

import java.util.Map;

// Reads dotted paths through the nested maps that snakeyaml gives.
public abstract class FileConfiguration {
    protected Map<?, ?> root = Map.of();
    private Object get(String path) { Object v = root; for (String k : path.split("\\.")) v = v instanceof Map<?, ?> m ? m.get(k) : null; return v; }
    public String getString(String path, String def) { Object v = get(path); return v == null || v instanceof Map ? def : v.toString(); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
}
