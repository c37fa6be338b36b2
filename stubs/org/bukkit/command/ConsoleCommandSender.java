// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.command;

import java.io.PrintStream;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    private final PrintStream out;
    public ConsoleCommandSender(PrintStream out) { this.out = out; }
    @Override public void sendMessage(String message) { out.println("console: " + ChatColor.stripColor(message)); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
