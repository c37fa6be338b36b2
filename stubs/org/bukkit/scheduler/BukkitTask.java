// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.scheduler;

/**
 * Only the task id here; Bukkit's BukkitTask also offers cancel and owner access.
 */
public interface BukkitTask {
    int getTaskId();
}
