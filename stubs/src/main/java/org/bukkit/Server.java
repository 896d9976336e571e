// Stand-in for a Minecraft server running the Bukkit API, not a game server: it loads the plug-ins
// in plugins/, ticks 20 times a second, and plays players and the console from typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private static final List<String> VERBS = List.of("join", "quit", "walk", "tp", "die", "op", "deop", "where", "as");

    private final File pluginsFolder;
    private final ConsoleCommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Location spawn = new Location("world", 0, 64, 0);

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.console = new ConsoleCommandSender(out);
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The command by its name or by plug-in name, colon and name, in any case. */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + commandLine.trim());
            return false;
        }
        // The executor's result is only returned here. Bukkit's PluginCommand also sends the
        // declared usage text when the result is false.
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Follows the node's default in plugin.yml; an undeclared node is for operators only. */
    public boolean hasPermission(Player player, String node) {
        String rule = permissionDefaults.get(node);
        boolean op = ops.contains(player.getName());
        // Only true, false and not op are read as such here. Bukkit also accepts spellings such as
        // notop and !op, which this stub treats as operator-only.
        if ("true".equals(rule) || "false".equals(rule)) {
            return Boolean.parseBoolean(rule);
        }
        return "not op".equals(rule) ? !op : op;
    }

    public void loadPlugins() {
        File[] jars = pluginsFolder.listFiles((folder, file) -> file.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (IOException | ReflectiveOperationException | RuntimeException ex) {
                console.sendMessage("Could not load " + jar + ": " + ex);
            }
        }
    }

    /**
     * Reads plugin.yml from the class loader, creates the main class with the data folder
     * plugins/<name>/, registers its commands and permissions and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = loader.loadClass((String) description.get("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), loader);
        // Only the command names and their prefixed forms are registered; aliases listed in
        // plugin.yml, which Bukkit also registers, are ignored.
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            // The command has no executor until the plug-in sets one, and until then execute
            // fails. Bukkit instead falls back to the plug-in itself as executor.
            PluginCommand pluginCommand = new PluginCommand();
            commands.put(command.toLowerCase(Locale.ROOT), pluginCommand);
            commands.put((name + ":" + command).toLowerCase(Locale.ROOT), pluginCommand);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissionDefaults.put(node, String.valueOf(permission.get("default"))));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** One typed line: a verb that plays a player or the operator list, else a console command. */
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        if (line.isBlank()) {
            return;
        }
        if (words.length < 2 || !VERBS.contains(words[0])) {
            dispatchCommand(console, line);
            return;
        }
        String name = words[1];
        Player player = players.get(name);
        switch (words[0]) {
            case "op" -> ops.add(name);
            case "deop" -> ops.remove(name);
            case "join" -> {
                // Every join puts a new player at spawn. A real server brings a returning player
                // back to where they left, so here only listeners can do that.
                players.put(name, new Player(this, name, spawn));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(name)));
            }
            default -> {
                if (player == null) {
                    console.sendMessage(name + " is not online");
                } else {
                    handlePlayer(player, words, line);
                }
            }
        }
    }

    private void handlePlayer(Player player, String[] words, String line) {
        switch (words[0]) {
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName());
            }
            case "walk" -> player.setLocation(at(words));
            case "tp" -> player.teleport(at(words),
                    words.length > 5 ? TeleportCause.valueOf(words[5].toUpperCase(Locale.ROOT)) : TeleportCause.PLUGIN);
            case "die" -> {
                pluginManager.callEvent(new PlayerDeathEvent(player));
                // The player is moved to spawn at once, whereas a real server waits for the
                // respawn.
                player.setLocation(spawn);
            }
            case "where" -> console.sendMessage(player.getName() + " is at " + player.getLocation());
            default -> dispatchCommand(player, line.trim().split(" +", 3)[2]);
        }
    }

    private Location at(String[] words) {
        return new Location(spawn.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]));
    }

    /** One tick of the 20 in a second. */
    public void tick() {
        scheduler.tick();
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Starts in the working folder: loads plugins/, then handles typed lines between ticks. */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("plugins"), System.out);
        server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            try {
                for (String line = lines.poll(); line != null; line = lines.poll()) {
                    if (line.trim().equals("stop")) {
                        server.stop();
                        return;
                    }
                    server.handle(line);
                }
                server.tick();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            Thread.sleep(50);
        }
    }
}
