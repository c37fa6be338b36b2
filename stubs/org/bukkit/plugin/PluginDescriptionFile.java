// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<?, ?> yaml;
    /**
     * Paper also demands a version and a valid name and throws InvalidDescriptionException; here
     * only the name and main are checked.
     */
    public PluginDescriptionFile(InputStream in) { if (!(new Yaml().load(in) instanceof Map<?, ?> m) || m.get("name") == null || m.get("main") == null) throw new IllegalArgumentException("plugin.yml needs a name and a main"); yaml = m; }
    public String getName() { return yaml.get("name").toString(); }
    public String getMain() { return yaml.get("main").toString(); }
    public String getVersion() { return Objects.toString(yaml.get("version"), null); }
    @SuppressWarnings("unchecked") public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> c) c.forEach((name, info) -> commands.put(name.toString(), info instanceof Map ? (Map<String, Object>) info : Map.of()));
        return commands;
    }
}
