// Stand-in for the Bukkit API: holds the listeners' @EventHandler methods and calls them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Listener> listeners = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                listeners.add(listener);
                handlers.add(method);
            }
        }
    }

    /** Hands the event to each handler whose parameter takes it. */
    public void callEvent(Event event) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
                try {
                    handlers.get(i).invoke(listeners.get(i), event);
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    // A handler that throws stops the call and reaches the caller; Bukkit logs the
                    // error and still calls the remaining handlers.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), ex);
                }
            }
        }
    }
}
