/*
 * Checks the JoinAlert plug-in through the Server class from stubs, comparing printed replies and
 * the on-disk config.yml to exact text, with a third list, shutters, kept under ShutDownTriggers.
 * Each test starts on a fresh temporary data folder; type() resets the shared output buffer, feeds
 * lines to the server and returns what they printed. restart() types stop, which runs onDisable,
 * then builds a new server and plug-in on the same folder, so state survives only through
 * config.yml. The shutter test edits UseShutDownTriggers in that file between runs to switch the
 * shutdown on.
 */
package me.brivelix.joinalert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Runs the plug-in in the stand-in server, from target/classes laid out as its jar. */
class JoinAlertTest {
    /**
     * Each test gets a new empty folder, so the first start writes the jar's default config.yml.
     */
    @TempDir
    File dataFolder;
    /**
     * Every Server this test builds prints here, across restarts.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private void start() throws Exception {
        server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
        // plugin.yml must be found in target/classes, or loading throws FileNotFoundException.
        server.enable(new File("target/classes"), dataFolder);
    }

    private void restart() throws Exception {
        // The old server runs shutdown and reads no more lines; start() then builds a new Server,
        // whose constructor points Bukkit at it.
        server.type("stop");
        start();
    }

    /** What the server prints for the typed lines. */
    private String type(String... lines) throws Exception {
        // Drops earlier output, including anything printed by start or a restart.
        out.reset();
        for (String line : lines) {
            server.type(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private String config() throws IOException {
        return Files.readString(new File(dataFolder, "config.yml").toPath());
    }

    /** The list that config.yml holds on disk under the key. */
    private Object saved(String key) throws IOException {
        // An empty YAML list loads as an empty java.util.List, equal to List.of(); a missing key
        // gives null.
        return new Yaml().<Map<String, Object>>load(config()).get(key);
    }

    @Test
    void enableWritesTheConfigOnceAndKeepsIt() throws Exception {
        start();
        assertEquals(Files.readString(new File("target/classes/config.yml").toPath()), config());
        Files.writeString(new File(dataFolder, "config.yml").toPath(), "AlertTriggers: [bob]\nAlertGetters: []\n");
        restart();
        // The restart did not rewrite the hand-edited file, and the next line shows its trigger
        // was read.
        assertEquals("AlertTriggers: [bob]\nAlertGetters: []\n", config());
        assertEquals("[CONSOLE] [JoinAlert] bob\n", type("/alert list trigger"));
    }

    @Test
    void aTriggerJoiningAlertsEachOnlineGetter() throws Exception {
        start();
        // Only alice is online; dave, also a getter, never joins, so he gets nothing.
        type("/alert add getter alice", "/alert add getter dave", "/alert add trigger bob", "join alice");
        // Bob matches the trigger saved as bob, so the match ignores case; Server logs the join
        // line before firing the event, which is why it comes first.
        assertEquals("""
                Bob joined the game
                [alice] sound NOTE_PIANO at world 0.0,64.0,0.0 volume 1.0 pitch 0.0
                [alice] [JoinAlert] A watched player just join -> Bob
                """, type("join Bob"));
        assertEquals("eve joined the game\n", type("join eve"));
    }

    @Test
    void aShutterJoiningShutsTheServerDownOnlyWhenTurnedOn() throws Exception {
        start();
        type("/alert add shutter Carl");
        // The default config has UseShutDownTriggers false, so a shutter joining only logs the
        // join.
        assertEquals("Carl joined the game\n", type("join Carl"));
        // If the default file lacked this exact text, replace would change nothing and the
        // shutdown expected below would not come.
        Files.writeString(new File(dataFolder, "config.yml").toPath(),
                config().replace("UseShutDownTriggers: false", "UseShutDownTriggers: true"));
        // The restart builds a new plug-in, which reads the edited file afresh.
        restart();
        // Each broadcast reaches the online Carl before the console, in the order
        // Server.broadcastMessage uses; Server stopped comes last, logged by Server.shutdown after
        // it ran the plug-in's onDisable.
        assertEquals("""
                Carl joined the game
                [Carl] [Alert] The server is shutting down.
                [CONSOLE] [Alert] The server is shutting down.
                [Carl] Shutdown in progress.
                [CONSOLE] Shutdown in progress.
                Players saved
                World world saved
                World world saved
                World world unloaded
                Server stopped
                """, type("join Carl"));
    }

    @Test
    void addAndListKeepTheNamesAcrossARestart() throws Exception {
        start();
        // Names are echoed as typed, and the lists read after the restart show them saved in lower
        // case.
        assertEquals("""
                [CONSOLE] [JoinAlert] Player Bob added to triggers list
                [CONSOLE] [JoinAlert] Player Alice added to Getters list
                [CONSOLE] [JoinAlert] Player carl added to triggers list
                [CONSOLE] [JoinAlert] Player Dan added to Shutters list
                """, type("/alert add trigger Bob", "/alert add getter Alice", "/alert add trigger carl", "/alert add shutter Dan"));
        restart();
        assertEquals(List.of("bob", "carl"), saved("AlertTriggers"));
        assertEquals(List.of("alice"), saved("AlertGetters"));
        // The shutter list is saved under its own key, ShutDownTriggers, apart from the triggers.
        assertEquals(List.of("dan"), saved("ShutDownTriggers"));
        assertEquals("[CONSOLE] [JoinAlert] bob, carl\n[CONSOLE] [JoinAlert] alice\n[CONSOLE] [JoinAlert] dan\n",
                type("/alert list trigger", "/alert list getter", "/alert list shutter"));
    }

    @Test
    void remTakesTheNameOffAndKeepsItOffAcrossARestart() throws Exception {
        start();
        type("/alert add trigger bob", "/alert add getter alice", "/alert add getter dave", "/alert add shutter Dan");
        // Removal ignores case, and these replies write Triggers with a capital where add writes
        // triggers; the exact text is asserted.
        assertEquals("""
                [CONSOLE] [JoinAlert] Player Bob removed from Triggers list
                [CONSOLE] [JoinAlert] Player ALICE removed from Getters list
                [CONSOLE] [JoinAlert] Player Dan removed from Shutters list
                """, type("/alert rem trigger Bob", "/alert rem getter ALICE", "/alert rem shutter Dan"));
        restart();
        assertEquals(List.of(), saved("AlertTriggers"));
        assertEquals(List.of("dave"), saved("AlertGetters"));
        assertEquals(List.of(), saved("ShutDownTriggers"));
    }

    @Test
    void clearEmptiesOneListOrAll() throws Exception {
        start();
        type("/alert add trigger bob", "/alert add getter alice", "/alert add shutter dan");
        assertEquals("[CONSOLE] [JoinAlert] Alert Getters List cleared\n", type("/alert clear getter"));
        assertEquals(List.of(), saved("AlertGetters"));
        assertEquals(List.of("bob"), saved("AlertTriggers"));
        assertEquals("[CONSOLE] [JoinAlert] Alert Triggers list cleared\n", type("/alert clear trigger"));
        assertEquals(List.of(), saved("AlertTriggers"));
        // Clearing triggers and getters left the shutter list as it was.
        assertEquals(List.of("dan"), saved("ShutDownTriggers"));
        assertEquals("[CONSOLE] [JoinAlert] Alert Shutters list cleared\n", type("/alert clear shutter"));
        assertEquals(List.of(), saved("ShutDownTriggers"));
        type("/alert add trigger bob", "/alert add getter alice", "/alert add shutter dan");
        // clear all empties the shutter list too, as the lists read after the restart show.
        assertEquals("[CONSOLE] [JoinAlert] Triggers, Getters and Shutters list cleared\n", type("/alert clear all"));
        restart();
        assertEquals(List.of(), saved("AlertTriggers"));
        assertEquals(List.of(), saved("AlertGetters"));
        assertEquals(List.of(), saved("ShutDownTriggers"));
    }

    @Test
    void aPlayerWithoutThePermissionGetsNoReply() throws Exception {
        start();
        // bob is not op, and in the stub Server a player's permission is his op status, so nothing
        // is printed.
        assertEquals("bob joined the game\n", type("join bob", "bob /alert add trigger bob"));
        // Once bob is opped, the same line replies to him.
        assertEquals("Made bob a server operator\n[bob] [JoinAlert] Player bob added to triggers list\n",
                type("op bob", "bob /alert add trigger bob"));
    }

    @Test
    void aMissingOrUnknownArgumentGetsItsUsage() throws Exception {
        start();
        // Sixteen lines give sixteen replies in order; add shutter and rem shutter without a name
        // ask for the player, as the other lists do.
        assertEquals("""
                [CONSOLE] [JoinAlert] Usage is: /alert add/rem/list/clear
                [CONSOLE] [JoinAlert] Usage is: /alert add/rem/list/clear
                [CONSOLE] [JoinAlert] Usage is: /alert add trigger, getter or shutter
                [CONSOLE] [JoinAlert] Usage is: /alert add trigger, getter or shutter
                [CONSOLE] [JoinAlert] You must specify a player to add
                [CONSOLE] [JoinAlert] You must specify a player to add
                [CONSOLE] [JoinAlert] You must specify a player to add
                [CONSOLE] [JoinAlert] Usage is: /alert rem trigger, getter or shutter
                [CONSOLE] [JoinAlert] Usage is: /alert rem trigger, getter or shutter
                [CONSOLE] [JoinAlert] You must specify a player to remove
                [CONSOLE] [JoinAlert] You must specify a player to remove
                [CONSOLE] [JoinAlert] You must specify a player to remove
                [CONSOLE] [JoinAlert] Usage is: /alert list trigger, getter or shutter
                [CONSOLE] [JoinAlert] Usage is: /alert list trigger, getter or shutter
                [CONSOLE] [JoinAlert] Usage is: /alert clear trigger/getter/shutter/all
                [CONSOLE] [JoinAlert] Usage is: /alert clear trigger, getter, shutter or all
                """, type("/alert", "/alert x", "/alert add", "/alert add x", "/alert add trigger", "/alert add getter",
                        "/alert add shutter", "/alert rem", "/alert rem x", "/alert rem trigger", "/alert rem getter",
                        "/alert rem shutter", "/alert list", "/alert list x", "/alert clear", "/alert clear x"));
    }

    @Test
    void aNameAlreadyOnOrNotOnAListIsToldSo() throws Exception {
        start();
        type("/alert add trigger bob", "/alert add getter alice", "/alert add shutter dan");
        // Dan, already saved as dan, counts as a duplicate; the shutter replies say Shutter and
        // Shutters where the others use lower case.
        assertEquals("""
                [CONSOLE] [JoinAlert] That player is already on the triggers list
                [CONSOLE] [JoinAlert] That player is already on the getters list
                [CONSOLE] [JoinAlert] That player is already on the Shutter list
                [CONSOLE] [JoinAlert] That player is not on the triggers list
                [CONSOLE] [JoinAlert] That player is not on the getters list
                [CONSOLE] [JoinAlert] That player is not on the Shutters list
                """, type("/alert add trigger Bob", "/alert add getter Alice", "/alert add shutter Dan",
                        "/alert rem trigger eve", "/alert rem getter eve", "/alert rem shutter eve"));
        // Neither the duplicate adds nor the misses on remove changed any list on disk.
        assertEquals(List.of("bob"), saved("AlertTriggers"));
        assertEquals(List.of("alice"), saved("AlertGetters"));
        assertEquals(List.of("dan"), saved("ShutDownTriggers"));
    }

    @Test
    void anEmptyListIsToldSo() throws Exception {
        start();
        // Each of the three empty lists replies with the same line, so repeat(3) builds the
        // expected text.
        assertEquals("[CONSOLE] [JoinAlert] The list is empty\n".repeat(3),
                type("/alert list trigger", "/alert list getter", "/alert list shutter"));
    }
}
