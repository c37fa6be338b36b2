// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.plugin.messaging;

import java.util.*;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Map<Plugin, Set<String>> outgoing = new HashMap<>();
    /**
     * No channel-name check here; Bukkit rejects invalid names.
     */
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.computeIfAbsent(plugin, p -> new HashSet<>()).add(channel); }
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.getOrDefault(plugin, Set.of()).contains(channel); }
}
