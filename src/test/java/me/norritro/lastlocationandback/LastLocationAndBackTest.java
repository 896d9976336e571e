/*
 * Runs the plug-in from the class path in a new server per test and checks it from outside. start
 * must come first; then run feeds typed lines and returns the console output, player messages
 * included, and ticks lets scheduled work happen. Results are read from those messages, from where
 * the where command says the player stands, and from the per-player YAML file that the plug-in
 * saves.
 */
package me.norritro.lastlocationandback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Drives the plug-in through the stand-in server, as the typed lines of its console do. */
class LastLocationAndBackTest {

    /**
     * The bracketed name is added by Player.sendMessage, which prints through the console; the
     * section sign followed by c is a colour code.
     */
    private static final String NO_PERM = "[Steve] \u00A7cYou do not have permission to do that.";

    /**
     * A new empty folder for each test, so no config or player file carries over from one test to
     * the next.
     */
    @TempDir
    File folder;

    /**
     * Also takes player messages, since Player.sendMessage prints through the console.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /**
     * loadPlugin makes plugins/<name>/ the data folder, with the name taken from plugin.yml; an
     * empty name gives that folder itself.
     */
    private File dataFile(String name) {
        return new File(folder, "plugins/LastLocationAndBack/" + name);
    }

    /** Loads the plug-in from the class path, over a config.yml that holds the given lines. */
    private void start(String... configLines) throws Exception {
        // Without lines the plug-in starts with no config.yml and must write its default, which
        // the first test compares. With lines the folder is made first, because Files.write
        // creates no parent folders.
        if (configLines.length > 0) {
            dataFile("").mkdirs();
            Files.write(dataFile("config.yml").toPath(), java.util.List.of(configLines));
        }
        // Constructing the server also points Bukkit.getServer at it, replacing any earlier test's
        // server.
        server = new Server(new File(folder, "plugins"), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.loadPlugin(getClass().getClassLoader());
    }

    /** Handles the lines, then returns what was printed and forgets it. */
    private String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        // trim drops the last line break, so a single message equals its own text, and several
        // messages stay separated by line breaks.
        String printed = out.toString(StandardCharsets.UTF_8).trim();
        out.reset();
        return printed;
    }

    /**
     * There are twenty ticks to a second: with the delay on, back leaves the player in place after
     * 59 ticks and moves them on the 60th.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * The file name uses the same name-based UUID that Player builds. A stored Location reads back
     * as one and prints as world x y z, and a missing key gives the text null.
     */
    private String saved(String key) throws Exception {
        YamlConfiguration file = new YamlConfiguration();
        file.load(dataFile(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)) + ".yml"));
        return String.valueOf(file.get("Coordenadas." + key));
    }

    @Test
    void enablingWritesTheConfigAndRegistersCommandsAndListener() throws Exception {
        start();
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
                Files.readString(dataFile("config.yml").toPath()));
        run("join Steve");
        assertEquals("world 0.0 64.0 0.0", saved("back"));
        assertFalse(run("as Steve LASTLOCATIONANDBACK", "as Steve back").contains("Unknown command"));
    }

    @Test
    void helpForPlayersAndErrorAtTheConsole() throws Exception {
        start();
        run("join Steve");
        for (String line : new String[] {"as Steve lastlocationandback", "as Steve lastlocationandback foo", "as Steve lastlocationandback a b"}) {
            String help = run(line);
            assertTrue(help.contains("LastLocationAndBack") && help.contains("back: \u00A7fBack"), help);
        }
        assertEquals(NO_PERM, run("as Steve back now"));
        String consoleError = "\u00A7cThis command can only be used by a player.";
        assertEquals(consoleError + "\n" + consoleError, run("lastlocationandback", "back"));
    }

    @Test
    void reloadRereadsTheConfigForOperatorsOnly() throws Exception {
        start();
        run("join Steve");
        assertEquals(NO_PERM, run("as Steve lastlocationandback reload"));
        Files.writeString(dataFile("config.yml").toPath(), "Enable_command_back: false\n");
        assertEquals("[Steve] \u00A7aThe config has been reloaded.", run("op Steve", "as Steve lastlocationandback reload"));
        assertTrue(run("as Steve back").contains("(DISABLED)"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"lastlocationandback back", "back"})
    void backWithoutDelayAndWithoutFile(String command) throws Exception {
        start("Enable_delay_on_back_command: false", "Enable_tp_on_join: false");
        assertEquals("[Steve] \u00A74ERROR: You dont have a file created. Re-enter to the server",
                run("join Steve", "as Steve " + command));
        // The tp saves the spot it left, spawn at y 64, as y 64.5, and that is where back lands.
        assertEquals("Steve is at world 0.0 64.5 0.0", run("tp Steve 100 70 100", "as Steve " + command, "where Steve"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"lastlocationandback back", "back"})
    void backWithDelayRefusesASecondRequest(String command) throws Exception {
        start();
        run("join Steve", "tp Steve 100 70 100");
        assertEquals("[Steve] \u00A76You will go back in a few seconds...\n[Steve] \u00A74You already wrote the /back command",
                run("as Steve " + command, "as Steve " + command));
        ticks(59);
        assertEquals("Steve is at world 100.0 70.0 100.0", run("where Steve"));
        ticks(1);
        assertEquals("Steve is at world 0.0 64.5 0.0", run("where Steve"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"lastlocationandback back", "back"})
    void backTurnedOffShowsTheHelpMarkedDisabled(String command) throws Exception {
        start("Enable_command_back: false");
        assertTrue(run("join Steve", "as Steve " + command).contains("back:\u00A74(DISABLED)"));
    }

    @Test
    void teleportSavesTheSpotLeftUnlessItsCauseIsUnknown() throws Exception {
        start();
        run("join Steve", "walk Steve 10 70 10", "tp Steve 20 70 20");
        assertEquals("world 10.0 70.5 10.0", saved("back"));
        // The tp with cause UNKNOWN still moves the player, but the saved back spot stays the
        // walked-to one.
        assertEquals("Steve is at world 20.0 70.0 20.0", run("tp Steve 30 70 30 UNKNOWN", "where Steve"));
        assertEquals("world 10.0 70.5 10.0", saved("back"));
    }

    @Test
    void deathSavesTheSpotOfDeath() throws Exception {
        start();
        // The death event fires before the server moves Steve to spawn, so the saved spot is where
        // he died.
        run("join Steve", "walk Steve 5 70 5", "die Steve");
        assertEquals("world 5.0 70.5 5.0", saved("back"));
    }

    @Test
    void joinReturnsToTheExitPoint() throws Exception {
        start();
        assertEquals("Steve is at world 0.0 64.0 0.0", run("join Steve", "where Steve"));
        assertEquals("world 0.0 64.0 0.0", saved("back"));
        run("walk Steve 7 70 7", "quit Steve");
        assertEquals("world 7.0 70.5 7.0", saved("Al_salir"));
        // Each join makes a new player at spawn, so standing at the exit point means the plug-in
        // moved him there.
        assertEquals("Steve is at world 7.0 70.5 7.0", run("join Steve", "where Steve"));
        assertEquals("world 7.0 70.5 7.0", saved("back"));
    }

    @Test
    void joinRunsTheCommandOnTheNextTick() throws Exception {
        start("Command_on_join: greet %player%");
        assertEquals("", run("join Steve"));
        ticks(1);
        // The reply carries no bracketed name, which shows that the console ran it; greet is not
        // registered, hence the unknown command line.
        assertEquals("Unknown command: greet Steve", run());
    }

    @Test
    void joinCommandNoneRunsNothing() throws Exception {
        start();
        run("join Steve");
        ticks(1);
        assertEquals("", run());
    }
}
