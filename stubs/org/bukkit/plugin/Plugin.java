// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    boolean isEnabled();
    Logger getLogger();
    File getDataFolder();
    Server getServer();
}
