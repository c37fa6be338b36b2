// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
}
