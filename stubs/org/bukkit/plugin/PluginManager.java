// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.*;
import java.util.*;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}
    private final Server server; private final Map<String, Plugin> plugins = new HashMap<>(); private final List<Handler> handlers = new ArrayList<>();
    public PluginManager(Server server) { this.server = server; }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    // Stand-in signature: the real server finds plug-ins in jars.
    public Plugin loadPlugin(PluginDescriptionFile d, File dataFolder) {
        JavaPlugin p; try { p = (JavaPlugin) Class.forName(d.getMain()).getDeclaredConstructor().newInstance(); } catch (ReflectiveOperationException e) { throw new IllegalArgumentException("Cannot load " + d.getMain(), e); }
        p.init(server, d, dataFolder); plugins.put(d.getName(), p);
        d.getCommands().forEach((name, info) -> { PluginCommand c = new PluginCommand(name, p); if (info.get("usage") != null) c.setUsage(info.get("usage").toString()); if (info.get("permission") != null) c.setPermission(info.get("permission").toString()); server.registerCommand(c); });
        return p;
    }
    // Failures are logged as on a real server; one that fails to enable is disabled again.
    public void enablePlugin(Plugin p) { if (!p.isEnabled()) try { ((JavaPlugin) p).setEnabled(true); } catch (Throwable t) { t.printStackTrace(); disablePlugin(p); } }
    /**
     * Only listeners are dropped here; Paper also cancels the plug-in's scheduled tasks and
     * unregisters its services and plugin-message channels.
     */
    public void disablePlugin(Plugin p) { if (p.isEnabled()) try { ((JavaPlugin) p).setEnabled(false); } catch (Throwable t) { t.printStackTrace(); } handlers.removeIf(h -> h.plugin == p); }
    /**
     * No enabled check here; Paper throws IllegalPluginAccessException when a disabled plug-in
     * registers a listener.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods())); methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) { EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && !m.isBridge() && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) { m.setAccessible(true); handlers.add(new Handler(plugin, listener, m, info)); } }
    }
    // LOWEST first, registration order within a priority; a failing handler is logged and the rest still run.
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>(handlers);
        for (EventPriority priority : EventPriority.values()) for (Handler h : list) {
            if (h.info.priority() != priority || !h.method.getParameterTypes()[0].isInstance(event) || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try { h.method.invoke(h.listener, event); }
            catch (InvocationTargetException e) { System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName()); e.getCause().printStackTrace(); }
            catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }
}
