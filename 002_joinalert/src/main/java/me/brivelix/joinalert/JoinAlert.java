/*
 * Keeps three lists of lowercase player names from the plugin config and acts on them: players
 * whose join alerts others, players who receive that alert, and players whose join shuts the
 * server down. onEnable writes the default config if none exists, registers the inner join
 * listener and loads the lists into fields. The listener reads those fields on every join. The
 * /alert command edits the lists inside the loaded config, saves the file, then reloads the fields
 * so the listener sees the change at once. The shutdown list and message are loaded only when
 * UseShutDownTriggers is true.
 */
package me.brivelix.joinalert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

/**
 * JoinAlert for Bukkit
 *
 * Used to alert a certain list of players when one of
 * the triggers is on the server
 */
public class JoinAlert extends JavaPlugin {
    /**
     * Put before every chat and console message the plugin sends.
     */
    String prefix = "[JoinAlert]";
    /**
     * Lowercase names whose join sends an alert; loaded in onEnable and reloaded after every list
     * change made by /alert.
     */
    public List<String> AlertTriggers;
    /**
     * Lowercase names of the players who receive the alert; each is looked up by exact name when a
     * trigger joins.
     */
    public List<String> AlertGetters;
    /**
     * Stays unset unless UseShutDownTriggers was true when the fields were last loaded, so any
     * reader must test that flag first.
     */
    public List<String> ShutDownTriggers;
    public String ShutDownMessage;
    ArrayList<Player> players = new ArrayList<Player>();
    /**
     * Being an inner class, the listener reads this instance's list fields directly; onEnable
     * registers it with the plugin manager.
     */
    public final MyPlayerListener pl = new MyPlayerListener();

    public JoinAlert() {
    }

    @Override
    public void onEnable() {

        //Allow reload without messing
        this.saveDefaultConfig();

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(pl, this);

        // The fields keep what getStringList returns at this moment, which is why every edit in
        // onCommand reloads them afterwards.
        AlertTriggers = getConfig().getStringList("AlertTriggers");
        AlertGetters = getConfig().getStringList("AlertGetters");
        // With the flag off, the shutdown list and message are never loaded; the listener tests
        // the same flag before it reads them.
        if(getConfig().getBoolean("UseShutDownTriggers")==true){
            ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
            ShutDownMessage = getConfig().getString("ShutDownMessage");
        }

        // Statistics are sent only when the Metrics key is true, and a failure to start them only
        // logs a line, so the plugin still loads.
        if (getConfig().getBoolean("Metrics")) {
            try {
                MetricsLite metrics = new MetricsLite(this);
                metrics.start();

            } catch (IOException e) {
                // Failed to submit the stats :-(
                System.out.println(prefix + " Failed to send metrics...");
            }
        }

        System.out.println("[JoinAlert] has been loaded.");
    }

    @Override
    public void onDisable() {
        System.out.println("[JoinAlert] has been disabled.");

    }

    /**
     * Handles /alert with the subcommands add, rem, list and clear; each takes a list kind, and
     * add and rem also take one player name. A different label, or a sender without
     * JoinAlert.alert, gets no reply at all.
     */
    public boolean onCommand(CommandSender sender, Command cmds, String commandLabel, String[] args) {

        // Both the label and the permission must match; otherwise control falls through to the
        // final return with nothing sent.
        if(commandLabel.equalsIgnoreCase("alert") && sender.hasPermission("JoinAlert.alert")) {

            if(args.length < 1) {
                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert " + ChatColor.RED + "add/rem/list/clear");
            }

            else {
                // add and rem need exactly three args. For example, "/alert add getter Steve"
                // stores "steve", while "/alert add getter Steve x" gets "You must specify a
                // player to add".
                if(args[0].equalsIgnoreCase("add")) {
                    if(args.length < 2) {
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert add " + ChatColor.RED + "trigger, getter or shutter");
                    }

                    else if(args[1].equalsIgnoreCase("getter")) {
                        if(args.length==3) {
                            List<String> configPlayers = getConfig().getStringList("AlertGetters");

                            // The duplicate check compares lowercase forms, so "Steve" and "steve"
                            // count as the same entry.
                            if(configPlayers.contains(args[2].toLowerCase())) {
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is already on the getters list");
                            }

                            else {
                                // getList hands back the list stored in the loaded config, so add
                                // changes the config itself; saveConfig then writes it to disk.
                                getConfig().getList("AlertGetters").add(args[2].toLowerCase());
                                saveConfig();
                                // All fields are reloaded from the updated config so the join
                                // listener sees the new entry on the next join.
                                AlertTriggers = getConfig().getStringList("AlertTriggers");
                                AlertGetters = getConfig().getStringList("AlertGetters");
                                if(getConfig().getBoolean("UseShutDownTriggers")==true){
                                    ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                                }
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " added to Getters list");
                            }
                        }

                        else {
                            sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to add");
                        }
                    }

                    else if(args[1].equalsIgnoreCase("trigger")) {
                        if(args.length==3) {
                            List<String> configPlayers = getConfig().getStringList("AlertTriggers");

                            if(configPlayers.contains(args[2].toLowerCase())) {
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is already on the triggers list");
                            }

                            else {
                                getConfig().getList("AlertTriggers").add(args[2].toLowerCase());
                                saveConfig();
                                AlertTriggers = getConfig().getStringList("AlertTriggers");
                                AlertGetters = getConfig().getStringList("AlertGetters");
                                if(getConfig().getBoolean("UseShutDownTriggers")==true){
                                    ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                                }
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " added to triggers list");
                            }
                        }

                        else {
                            sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to add");
                        }
                    }else if(args[1].equalsIgnoreCase("shutter")) {
                        if(args.length==3) {
                            // The check reads the config rather than the field, so it still works
                            // when the flag is off and ShutDownTriggers was never loaded.
                            List<String> configPlayers = getConfig().getStringList("ShutDownTriggers");

                            if(configPlayers.contains(args[2].toLowerCase())) {
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is already on the Shutter list");
                            }

                            else {
                                // A shutter is always stored in the config, but the
                                // ShutDownTriggers field takes it up only while the flag is on.
                                getConfig().getList("ShutDownTriggers").add(args[2].toLowerCase());
                                saveConfig();
                                AlertTriggers = getConfig().getStringList("AlertTriggers");
                                AlertGetters = getConfig().getStringList("AlertGetters");
                                if(getConfig().getBoolean("UseShutDownTriggers")==true){
                                    ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                                }
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " added to Shutters list");
                            }
                        }

                        else {
                            sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to add");
                        }
                    }
                    else if (!(args[1].equalsIgnoreCase("trigger")) && !(args[1].equalsIgnoreCase("getter"))){
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert add " + ChatColor.RED + "trigger, getter or shutter");
                    }
                    
                }else if(args[0].equalsIgnoreCase("rem")) {
                    if(args.length < 2) {
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert rem " + ChatColor.RED + "trigger, getter or shutter");
                    }

                    else if(args[1].equalsIgnoreCase("getter")) {
                        if(args.length==3) {
                            List<String> configPlayers = getConfig().getStringList("AlertGetters");

                            if(!(configPlayers.contains(args[2].toLowerCase()))) {
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is not on the getters list");
                            }
                            else {
                                // remove(Object) drops the first entry equal to the lowercased
                                // name; the contains check above guarantees there is one.
                                getConfig().getList("AlertGetters").remove(args[2].toLowerCase());
                                saveConfig();
                                AlertTriggers = getConfig().getStringList("AlertTriggers");
                                AlertGetters = getConfig().getStringList("AlertGetters");
                                if(getConfig().getBoolean("UseShutDownTriggers")==true){
                                    ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                                }
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " removed from Getters list");
                            }
                        }

                        else {
                            sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to remove");
                        }

                    }

                    else if(args[1].equalsIgnoreCase("trigger")) {
                        if(args.length==3) {
                            List<String> configPlayers = getConfig().getStringList("AlertTriggers");

                            if(!(configPlayers.contains(args[2].toLowerCase()))) {
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is not on the triggers list");
                            }

                            else {
                                getConfig().getList("AlertTriggers").remove(args[2].toLowerCase());
                                saveConfig();
                                AlertTriggers = getConfig().getStringList("AlertTriggers");
                                AlertGetters = getConfig().getStringList("AlertGetters");
                                if(getConfig().getBoolean("UseShutDownTriggers")==true){
                                    ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                                }
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " removed from Triggers list");
                            }
                        }

                        else {
                            sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to remove");
                        }
                    }else if(args[1].equalsIgnoreCase("shutter")) {
                        if(args.length==3) {
                            List<String> configPlayers = getConfig().getStringList("ShutDownTriggers");

                            if(!(configPlayers.contains(args[2].toLowerCase()))) {
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is not on the Shutters list");
                            }

                            else {
                                getConfig().getList("ShutDownTriggers").remove(args[2].toLowerCase());
                                saveConfig();
                                AlertTriggers = getConfig().getStringList("AlertTriggers");
                                AlertGetters = getConfig().getStringList("AlertGetters");
                                if(getConfig().getBoolean("UseShutDownTriggers")==true){
                                    ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                                }
                                sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " removed from Shutters list");
                            }
                        }

                        else {
                            sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to remove");
                        }
                    }
                    else if (!(args[1].equalsIgnoreCase("trigger")) && !(args[1].equalsIgnoreCase("getter")) && !(args[1].equalsIgnoreCase("shutter"))){
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert rem " + ChatColor.RED + "trigger, getter or shutter");
                    }
                    
                }else if(args[0].equalsIgnoreCase("list")) {
                    if(args.length < 2) {
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert list " + ChatColor.RED + "trigger, getter or shutter");
                    }else if (args[1].contains("getter")){
                        StringBuilder sb = new StringBuilder();
                        if(!(AlertGetters.isEmpty())){

                            for (String item : AlertGetters){
                                sb.append(item).append(", ");
                            }
                            
                            // For example, entries "a" and "b" build "a, b, " of length 6, and
                            // substring(0, 4) gives "a, b". The isEmpty check keeps the cut from
                            // going negative.
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.LIGHT_PURPLE + sb.toString().substring(0, sb.length() - 2));
                        }else{
                            sender.sendMessage(ChatColor.GOLD + prefix + " The list is empty");
                            // An empty list is an answer too, so, like the final return, this
                            // returns true and Bukkit adds no usage text.
                            return true;
                        }
                    }else if (args[1].contains("trigger")){
                        StringBuilder sb = new StringBuilder();
                        if(!(AlertTriggers.isEmpty())){

                            for (String item : AlertTriggers){
                                sb.append(item).append(", ");
                            }
                            
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.LIGHT_PURPLE + sb.toString().substring(0, sb.length() - 2));
                        }else{
                            sender.sendMessage(ChatColor.GOLD + prefix + " The list is empty");
                            return true;
                        }
                    }else if (args[1].contains("shutter")){
                        StringBuilder sb = new StringBuilder();
                        // The shutter list is read straight from the config, so it shows entries
                        // even when UseShutDownTriggers is off and the field is unset.
                        if(!(getConfig().getStringList("ShutDownTriggers").isEmpty())){

                            for (String item : getConfig().getStringList("ShutDownTriggers")){
                                sb.append(item).append(", ");
                            }
                            
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.LIGHT_PURPLE + sb.toString().substring(0, sb.length() - 2));
                        }else{
                            sender.sendMessage(ChatColor.GOLD + prefix + " The list is empty");
                            return true;
                        }
                    }else if (!(args[1].equalsIgnoreCase("trigger")) && !(args[1].equalsIgnoreCase("getter")) && !(args[1].equalsIgnoreCase("shutter"))){
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert list " + ChatColor.RED + "trigger, getter or shutter");
                    }
                }else if(args[0].equalsIgnoreCase("clear")) {
                    if(args.length < 2) {
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert clear " + ChatColor.RED + "trigger/getter/shutter/all");
                    }
                    else if(args[1].contains("getter")){
                        // Clearing empties the list inside the config in place, then saves and
                        // reloads the fields the same way add and rem do.
                        getConfig().getList("AlertGetters").clear();
                        saveConfig();
                        AlertTriggers = getConfig().getStringList("AlertTriggers");
                        AlertGetters = getConfig().getStringList("AlertGetters");
                        if(getConfig().getBoolean("UseShutDownTriggers")==true){
                            ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                        }
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Alert Getters List" + ChatColor.RED + " cleared");
                    }
                    else if(args[1].contains("trigger")){
                        getConfig().getList("AlertTriggers").clear();
                        saveConfig();
                        AlertTriggers = getConfig().getStringList("AlertTriggers");
                        AlertGetters = getConfig().getStringList("AlertGetters");
                        if(getConfig().getBoolean("UseShutDownTriggers")==true){
                            ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                        }
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Alert Triggers list" + ChatColor.RED + " cleared");
                    }
                    else if(args[1].contains("shutter")){
                        getConfig().getList("ShutDownTriggers").clear();
                        saveConfig();
                        AlertTriggers = getConfig().getStringList("AlertTriggers");
                        AlertGetters = getConfig().getStringList("AlertGetters");
                        // This branch reloads ShutDownTriggers without testing the flag, so after
                        // the shutters are cleared the field holds an empty list rather than
                        // staying unset.
                        ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Alert Shutters list" + ChatColor.RED + " cleared");
                    }
                    else if(args[1].contains("all")){
                        // "all" empties the three lists first, and a single save then writes them
                        // together.
                        getConfig().getList("AlertGetters").clear();
                        getConfig().getList("AlertTriggers").clear();
                        getConfig().getList("ShutDownTriggers").clear();
                        saveConfig();
                        AlertTriggers = getConfig().getStringList("AlertTriggers");
                        AlertGetters = getConfig().getStringList("AlertGetters");
                        if(getConfig().getBoolean("UseShutDownTriggers")==true){
                            ShutDownTriggers = getConfig().getStringList("ShutDownTriggers");
                        }
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Triggers, Getters and Shutters list" + ChatColor.RED + " cleared");
                    }else if (!(args[1].equalsIgnoreCase("trigger")) && !(args[1].equalsIgnoreCase("getter")) && !(args[1].equalsIgnoreCase("shutter")) && !(args[1].equalsIgnoreCase("all"))){
                        sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert clear " + ChatColor.RED + "trigger, getter, shutter or all");
                    }
                    
                }else if (!(args[0].equalsIgnoreCase("add")) && !(args[0].equalsIgnoreCase("rem")) && !(args[0].equalsIgnoreCase("list")) && !(args[0].equalsIgnoreCase("clear"))){
                    sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert " + ChatColor.RED + "add/rem/list/clear");
                }
            }
        }

        // Always true, as /alert is handled here, so Bukkit adds no usage text from plugin.yml.
        return true;
    }

    /**
     * Handles each join in two independent steps: it alerts the online getters if the joiner is a
     * trigger, then shuts the server down if the joiner is a shutter and the feature is on.
     */
    public class MyPlayerListener implements Listener {
        @EventHandler
        public void JoinerPlayerJoined(PlayerJoinEvent event) {
            Player joiner;
            joiner = event.getPlayer();
            // The joiner's name is lowercased to match entries stored by /alert add; an entry
            // written into the config by hand with capitals never matches.
            if(AlertTriggers.contains(joiner.getName().toLowerCase())){
                for (String getterName : AlertGetters){
                    // A getter who is not online gives null and is skipped, so an offline getter
                    // gets nothing and nothing is kept for later.
                    Player Getter = Bukkit.getPlayerExact(getterName);
                    if(Getter!=null){
                        // Plays at the getter's own location with volume 1 and pitch 0.
                        Getter.playSound(Getter.getLocation(), Sound.NOTE_PIANO, 1, 0);
                        Getter.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " A watched player just join -> " + joiner.getName());
                    }
                }
            }
            // The flag is tested first so that the && stops before ShutDownTriggers is read when
            // it was never loaded.
            if((getConfig().getBoolean("UseShutDownTriggers")==true) && (ShutDownTriggers.contains(joiner.getName().toLowerCase()))){
                Server server = getServer();
                server.broadcastMessage(ChatColor.RED + "[Alert] " + ShutDownMessage);
                server.broadcastMessage("Shutdown in progress.");
                // Player data is saved first, then each world is saved and unloaded with saving
                // requested, and only after that is the server stopped.
                server.savePlayers();
                // Loop through all the worlds and save them
                for(World world : server.getWorlds()) {
                    world.save();
                    server.unloadWorld(world, true);
                }
                server.shutdown();
            }
        }

    }
}
