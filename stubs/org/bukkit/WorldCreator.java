// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

public class WorldCreator {
    private final String name;
    public WorldCreator(String name) { this.name = name; }
    public String name() { return name; }
}
