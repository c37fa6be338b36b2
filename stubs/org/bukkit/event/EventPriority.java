// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
