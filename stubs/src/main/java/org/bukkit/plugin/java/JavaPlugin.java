// Stand-in for Bukkit's JavaPlugin: the base of a plug-in that the stand-in server loads from its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private URLClassLoader loader;
    private Map<String, Object> description;
    private YamlConfiguration config;

    /** Makes the plug-in whose main class the plugin.yml in the jar (or a folder laid out as one) names. */
    public static JavaPlugin load(Server server, File jar, File dataFolder) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        URL pluginYml = loader.findResource("plugin.yml");
        if (pluginYml == null) {
            throw new FileNotFoundException("No plugin.yml in " + jar);
        }
        Map<String, Object> description;
        try (InputStream in = pluginYml.openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.dataFolder = dataFolder;
        plugin.loader = loader;
        plugin.description = description;
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    /** The command of that name when plugin.yml declares it, else null. */
    public Command getCommand(String name) {
        Object commands = description.get("commands");
        return commands instanceof Map && ((Map<?, ?>) commands).containsKey(name) ? new Command() : null;
    }

    /** Copies the jar's config.yml into the data folder, only when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                System.out.println("Cannot save " + file + ": " + e);
            }
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            System.out.println("Cannot save config.yml: " + e);
        }
    }

    /** Reads config.yml from the data folder again. */
    public void reloadConfig() {
        // Sets no defaults from the jar's config.yml, unlike Bukkit, so a missing key stays
        // missing.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
