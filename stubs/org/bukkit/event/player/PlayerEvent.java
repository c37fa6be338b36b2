// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected final Player player;
    public PlayerEvent(Player who) { player = who; }
    public final Player getPlayer() { return player; }
}
