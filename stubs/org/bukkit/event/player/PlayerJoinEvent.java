// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player, String joinMessage) { super(player); } // the stand-in prints no join message
}
