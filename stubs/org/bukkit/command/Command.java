// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.command;

public abstract class Command {
    private final String name; private String usage, permission;
    protected Command(String name) { this.name = name; usage = "/" + name; }
    public String getName() { return name; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
