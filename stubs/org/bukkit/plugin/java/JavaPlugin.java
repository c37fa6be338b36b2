// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private Server server; private PluginDescriptionFile description; private File dataFolder; private Logger logger; private FileConfiguration config; private boolean enabled;
    // Stand-in only: the PluginManager sets the plug-in up here, where the real server's class loader does.
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) { this.server = server; this.description = description; this.dataFolder = dataFolder; logger = Logger.getLogger(description.getName()); }
    // Public here so the PluginManager can call it; protected in the real API.
    public final void setEnabled(boolean on) { if (enabled == on) return; enabled = on; if (on) onEnable(); else onDisable(); }
    public void onEnable() {}
    public void onDisable() {}
    @Override public final Server getServer() { return server; }
    @Override public final String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return enabled; }
    /**
     * A plain Logger named after the plug-in; Bukkit's PluginLogger also prefixes each message
     * with the plug-in name.
     */
    @Override public Logger getLogger() { return logger; }
    @Override public final File getDataFolder() { return dataFolder; }
    public final PluginDescriptionFile getDescription() { return description; }
    /**
     * No defaults from the bundled config.yml are attached here, unlike Bukkit.
     */
    public FileConfiguration getConfig() { if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); return config; }
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml"); if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) { if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found"); file.getParentFile().mkdirs(); Files.copy(in, file.toPath()); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public PluginCommand getCommand(String name) { PluginCommand c = server.getPluginCommand(name); return c != null && c.getPlugin() == this ? c : null; }
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }
}
