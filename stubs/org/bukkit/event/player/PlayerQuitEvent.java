// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player, String quitMessage) { super(player); } // the stand-in prints no quit message
}
