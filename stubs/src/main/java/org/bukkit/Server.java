// Stand-in for the Bukkit server: one world, players who join and quit, and one plug-in loaded from
// its jar. It prints every message, sound and broadcast with the name of whom it reached, leaving
// out colour codes as a plain console does. Its main is the start: it reads typed lines until stop
// or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<World> worlds = new ArrayList<>();
    private final CommandSender console = new CommandSender(this, "CONSOLE");
    private JavaPlugin plugin;
    private boolean running = true;

    public Server(PrintStream out) {
        this.out = out;
        worlds.add(new World(this, "world"));
        Bukkit.setServer(this);
    }

    /** Arguments: the plug-in's jar and its data folder. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        if (args.length != 2) {
            System.out.println("Usage: Server PLUGIN.jar DATA_FOLDER");
            return;
        }
        Server server = new Server(System.out);
        server.enable(new File(args[0]), new File(args[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            try {
                server.type(line);
            } catch (ReflectiveOperationException | RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.shutdown();
    }

    public void enable(File jar, File dataFolder) throws IOException, ReflectiveOperationException {
        plugin = JavaPlugin.load(this, jar, dataFolder);
        plugin.onEnable();
    }

    /** Carries out a typed line: join NAME, quit NAME, op NAME, /COMMAND ARGS, NAME /COMMAND ARGS or stop. */
    public void type(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            command(console, words, 0);
        } else if (words.length > 1 && words[1].startsWith("/")) {
            Player player = getPlayerExact(words[0]);
            if (player == null) {
                log(words[0] + " is not online");
            } else {
                command(player, words, 1);
            }
        } else if (words.length == 2 && words[0].equals("join")) {
            Player player = new Player(this, words[1], new Location(worlds.get(0), 0, 64, 0));
            players.put(words[1].toLowerCase(), player);
            log(words[1] + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words.length == 2 && words[0].equals("quit")) {
            players.remove(words[1].toLowerCase());
            log(words[1] + " left the game");
        } else if (words.length == 2 && words[0].equals("op")) {
            ops.add(words[1].toLowerCase());
            log("Made " + words[1] + " a server operator");
        } else if (line.trim().equals("stop")) {
            shutdown();
        } else if (!line.isBlank()) {
            log("Type join NAME, quit NAME, op NAME, /alert ..., NAME /alert ... or stop");
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        Command command = plugin.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command /" + label);
        } else {
            plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    public void log(String line) {
        out.println(line.replaceAll("\u00A7.", ""));
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** The online player with that name, whatever its case, else null. */
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Sends the message to every online player and the console. */
    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    /** Stand-in players hold no data of their own, so saving them only reports it. */
    public void savePlayers() {
        log("Players saved");
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /**
     * Unloads even the main world, which Bukkit refuses, returning false.
     */
    public boolean unloadWorld(World world, boolean save) {
        if (save) {
            world.save();
        }
        log("World " + world.getName() + " unloaded");
        return worlds.remove(world);
    }

    /** Disables the plug-in and stops the server; it reads no more lines. */
    public void shutdown() {
        if (running) {
            running = false;
            plugin.onDisable();
            log("Server stopped");
        }
    }
}
