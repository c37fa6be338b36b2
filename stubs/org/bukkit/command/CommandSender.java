// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
