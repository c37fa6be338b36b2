// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration(); if (!file.isFile()) return c;
        try (Reader r = Files.newBufferedReader(file.toPath())) { if (new Yaml().load(r) instanceof Map<?, ?> m) c.root = m; }
        catch (IOException | RuntimeException e) { System.err.println("Cannot load " + file + ": " + e); }
        return c;
    }
}
