// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.plugin.Plugin;

// Nothing runs by itself: the start calls tick() once per server tick.
public class BukkitScheduler {
    private record Task(int getTaskId, Plugin plugin, Runnable run) implements BukkitTask {}
    private final List<Task> queue = new ArrayList<>(); private int nextId = 1;
    /**
     * Throws IllegalStateException here; Bukkit throws IllegalPluginAccessException for a disabled
     * plug-in.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled"); Task t = new Task(nextId++, plugin, task); queue.add(t); return t; }
    public List<BukkitTask> getPendingTasks() { return List.copyOf(queue); }
    // Stand-in only: runs the tasks queued before this tick; tasks they queue wait for the next one.
    public void tick() { List<Task> now = List.copyOf(queue); queue.clear(); for (Task t : now) if (t.plugin.isEnabled()) try { t.run.run(); } catch (RuntimeException e) { e.printStackTrace(); } }
}
