// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.plugin;

import java.util.*;

public class ServicesManager {
    private record Provider(Class<?> service, Object provider, ServicePriority priority) {}
    private final List<Provider> providers = new ArrayList<>();
    /**
     * The plugin argument is dropped here, unlike Bukkit, which keeps it with each registration.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) { providers.add(new Provider(service, provider, priority)); }
    public void unregister(Class<?> service, Object provider) { providers.removeIf(p -> p.service == service && p.provider == provider); }
    public <T> T load(Class<T> service) { Provider best = null; for (Provider p : providers) if (p.service == service && (best == null || p.priority.compareTo(best.priority) > 0)) best = p; return best == null ? null : service.cast(best.provider); }
}
