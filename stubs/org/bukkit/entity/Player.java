// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.entity;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Server server; private final UUID id; private boolean op;
    public Player(Server server, String name, Location location) { super(name, location); this.server = server; id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    @Override public UUID getUniqueId() { return id; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    @Override public boolean hasPermission(String permission) { return op; } // permissions default to op
    @Override public void sendMessage(String message) { server.out.println(getName() + ": " + ChatColor.stripColor(message)); }
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    public boolean isOnline() { return isValid(); }
    public void sendPluginMessage(Plugin plugin, String channel, byte[] message) {
        // Paper also rejects a message over the messenger's size limit; only the channel
        // registration is checked here.
        if (!server.getMessenger().isOutgoingChannelRegistered(plugin, channel)) throw new IllegalArgumentException(plugin.getName() + " has not registered outgoing channel " + channel);
        List<String> parts = new ArrayList<>(); DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        try { while (in.available() > 0) parts.add(in.readUTF()); } catch (IOException e) { parts.add("<bad data>"); }
        server.out.println(getName() + " plugin message " + channel + ": " + String.join(" ", parts));
    }
    public void saveData() {} // the stand-in keeps players in memory only
    public Spigot spigot() { return new Spigot(); }
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder b = new StringBuilder(getName() + ": ");
            for (BaseComponent c : components) { b.append(ChatColor.stripColor(c.toPlainText())); if (c.getClickEvent() != null) b.append(" <").append(c.getClickEvent().getValue()).append(">"); }
            server.out.println(b);
        }
    }
}
