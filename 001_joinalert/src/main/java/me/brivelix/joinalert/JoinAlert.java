/*
 * Watches for chosen players joining and alerts a second set of online players with a sound and a
 * chat message, with an /alert command to edit both sets. Both sets live in config.yml under
 * AlertTriggers and AlertGetters as lowercase names, and onEnable and the overridden reloadConfig
 * copy them into the public fields that the join listener and the list subcommand read. Each
 * successful add, rem and clear edits the loaded configuration, then saves and reloads so the
 * fields pick up the change. The listener and fields exist for events only after onEnable has run.
 */
package me.brivelix.joinalert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

public class JoinAlert extends JavaPlugin  {

	String prefix = "[JoinAlert]";
	/**
	 * Lowercase names whose join raises an alert; reloadConfig replaces this list as a whole, and
	 * the commands never edit it directly.
	 */
	public List<String> AlertTriggers;
	/**
	 * Names of players who receive alerts; looked up at join time, so only those online then are
	 * told.
	 */
	public List<String> AlertGetters;
	ArrayList<Player> players = new ArrayList<Player>();


	public void onEnable(){
		// Writes the bundled config.yml only when no file exists yet, so an existing file keeps
		// its lists.
		saveDefaultConfig();

		final PluginManager pm = this.getServer().getPluginManager();	

		// pl is set when the plugin object is built, so it already exists here; its handler reads
		// the outer list fields on each event.
		pm.registerEvents(pl, this);

		// getStringList gives an empty list for a missing key, so after this the listener never
		// sees a null list.
		AlertTriggers = getConfig().getStringList("AlertTriggers");
		AlertGetters = getConfig().getStringList("AlertGetters");

		//Load Metrics
		if(getConfig().getBoolean("Metrics")){
			// Metrics start only when the Metrics flag is true; a failure is printed to the
			// console and does not stop enabling.
			try {
				MetricsLite metrics = new MetricsLite(this);
				metrics.start();
			} catch (IOException e) {
				// Failed to submit the stats
				System.out
				.println(prefix + " Failed to send metrics...");
			}
		}

		//Tell the Server that My Plugin Was Enabled
		System.out.println("[JoinAlert] has been loaded.");
	}

	public void onDisable(){
		System.out.println("[JoinAlert] has been disabled.");
	}

	/**
	 * Reads config.yml again and refreshes both lists from it, so the listener and list see what
	 * add, rem and clear saved.
	 */
	@Override
	public void reloadConfig() {
		// The super call rereads config.yml from disk and drops unsaved in-memory edits, which is
		// why each command calls saveConfig before this.
		super.reloadConfig();
		AlertTriggers = getConfig().getStringList("AlertTriggers");
		AlertGetters = getConfig().getStringList("AlertGetters");
	}


	/**
	 * A non-static inner class, so each event reads the plugin's current fields and sees new lists
	 * after a reload without being registered again.
	 */
	public class MyPlayerListener implements Listener
	{   
		@EventHandler 
		public void JoinerPlayerJoined(PlayerJoinEvent event)
		{   
			Player joiner = event.getPlayer();
			// The add command stores names lowercase, so the joiner's name is lowercased before
			// the lookup; a joiner "Steve" matches the entry "steve".
			if(!AlertTriggers.contains(joiner.getName().toLowerCase()))
				return;
			else {
				for(String getterName:AlertGetters) {
					// Getters that are not online give null and are skipped.
					final Player Getter = Bukkit.getPlayerExact(getterName);
					if(Getter != null){
						// Plays at the getter's own location with volume 1 and pitch 0.
						Getter.playSound(Getter.getLocation(), Sound.NOTE_PIANO, 1, 0);
						Getter.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " A watched player just join -> " + joiner.getName());
					}
				}
			}
		}
	}

	public final MyPlayerListener pl = new MyPlayerListener();



	@Override
	public boolean onCommand(CommandSender sender, Command cmds,
			String commandLabel, String[] args) {

		// Matches the typed label, not the command's name; a sender without JoinAlert.alert gets
		// no reply.
		if(commandLabel.equalsIgnoreCase("alert") && sender.hasPermission("JoinAlert.alert"))
		{
			if(args.length < 1)
			{
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert " + ChatColor.RED + "add/rem/list/clear");
			}
			else if(args[0].equalsIgnoreCase("add"))
			{
				if(args.length < 2)
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert add " + ChatColor.RED + "trigger or getter");
				else if(args[1].equalsIgnoreCase("getter"))
				{
					// Exactly three words are needed; "/alert add getter" alone or with a fourth
					// word gets the specify message.
					if(args.length == 3)
					{
						List<String> configPlayers = getConfig().getStringList("AlertGetters");
						// The check lowercases the name, so "Steve" counts as a duplicate of
						// "steve".
						if(configPlayers.contains(args[2].toLowerCase()))
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is already on the getters list");
						else
						{
							// Stored lowercase to match the join check in the listener.
							getConfig().getList("AlertGetters").add(args[2].toLowerCase());
							// Save must come before reload, since reload replaces the in-memory
							// configuration with the file's contents.
							saveConfig(); reloadConfig();
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " added to Getters list");
						}
					}
					else
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to add");
				}
				else if(args[1].equalsIgnoreCase("trigger"))
				{
					if(args.length == 3)
					{
						List<String> configPlayers = getConfig().getStringList("AlertTriggers");
						if(configPlayers.contains(args[2].toLowerCase()))
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is already on the triggers list");
						else
						{
							getConfig().getList("AlertTriggers").add(args[2].toLowerCase());
							saveConfig(); reloadConfig();
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " added to triggers list");
						}
					}
					else
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to add");
				}
				else if(!args[1].equalsIgnoreCase("trigger") && !args[1].equalsIgnoreCase("getter"))
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert add " + ChatColor.RED + "trigger or getter");
			}
			else if(args[0].equalsIgnoreCase("rem"))
			{
				// Same layout as add: the second word picks the list and a third word names the
				// player.
				if(args.length < 2)
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert rem " + ChatColor.RED + "trigger or getter");
				else if(args[1].equalsIgnoreCase("getter"))
				{
					if(args.length == 3)
					{
						List<String> configPlayers = getConfig().getStringList("AlertGetters");
						if(!configPlayers.contains(args[2].toLowerCase()))
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is not on the getters list");
						else
						{
							// remove drops the first equal entry; the contains check above ensures
							// one exists.
							getConfig().getList("AlertGetters").remove(args[2].toLowerCase());
							saveConfig(); reloadConfig();
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " removed from Getters list");
						}
					}
					else
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to remove");
				}
				else if(args[1].equalsIgnoreCase("trigger"))
				{
					if(args.length == 3)
					{
						List<String> configPlayers = getConfig().getStringList("AlertTriggers");
						if(!configPlayers.contains(args[2].toLowerCase()))
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " That player is not on the triggers list");
						else
						{
							getConfig().getList("AlertTriggers").remove(args[2].toLowerCase());
							saveConfig(); reloadConfig();
							sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " Player " + args[2] + " removed from triggers list");
						}
					}
					else
						sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.RED + " You must specify a player to remove");
				}
				else if(!args[1].equalsIgnoreCase("trigger") && !args[1].equalsIgnoreCase("getter"))
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert rem " + ChatColor.RED + "trigger or getter");
			}
			else if(args[0].equalsIgnoreCase("list"))
			{
				// Unlike add and rem, the second word is matched with contains and is
				// case-sensitive, so "getters" also selects the getter list; the output comes from
				// the fields, not the configuration.
				if(args.length < 2)
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert list " + ChatColor.RED + "trigger or getter");
				else if(args[1].contains("getter"))
				{
					// Each name is followed by ", ", and the substring below cuts the last two
					// characters.
					StringBuilder sb = new StringBuilder();
					for (String item : AlertGetters) {
						sb.append(item).append(", ");
					}
					// Strip the trailing separator; an empty list yields an empty string
					sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.LIGHT_PURPLE + sb.toString().substring(0, Math.max(0, sb.length()-2)));

				}
				else if(args[1].contains("trigger"))
				{
					StringBuilder sb = new StringBuilder();
					for (String item : AlertTriggers) {
						sb.append(item).append(", ");
					}
					// For triggers [steve, alex] the builder holds "steve, alex, " of length 13,
					// and substring(0, 11) sends "steve, alex".
					sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.LIGHT_PURPLE + sb.toString().substring(0, Math.max(0, sb.length()-2)));

				}
				else if(!args[1].equalsIgnoreCase("trigger") && !args[1].equalsIgnoreCase("getter"))
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert list " + ChatColor.RED + "trigger or getter");
			}
			else if(args[0].equalsIgnoreCase("clear"))
			{
				// Tests run getter, then trigger, then all, each by contains, so a word such as
				// "getter-trigger" clears only the getter list.
				if(args.length < 2)
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert clear " + ChatColor.RED + "trigger/getter/all");
				else if(args[1].contains("getter"))
				{
					getConfig().getList("AlertGetters").clear();
					saveConfig(); reloadConfig();
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Alert Getters List" + ChatColor.RED + " cleared");
				}
				else if(args[1].contains("trigger"))
				{
					getConfig().getList("AlertTriggers").clear();
					saveConfig(); reloadConfig();
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Alert Triggers list" + ChatColor.RED + " cleared");
				}
				else if(args[1].contains("all"))
				{
					// Both lists are emptied before a single save and reload, so the file is
					// written once.
					getConfig().getList("AlertGetters").clear();
					getConfig().getList("AlertTriggers").clear();
					saveConfig(); reloadConfig();
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Alert Triggers and Getters list" + ChatColor.RED + " cleared");
				}
				else if(!args[1].equalsIgnoreCase("trigger") && !args[1].equalsIgnoreCase("getter") && !args[1].equalsIgnoreCase("all"))
					sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert clear " + ChatColor.RED + "trigger or getter or all");
			}
			else if(!args[0].equalsIgnoreCase("add") && !args[0].equalsIgnoreCase("rem") && !args[0].equalsIgnoreCase("list") && !args[0].equalsIgnoreCase("clear"))
				sender.sendMessage(ChatColor.GOLD + prefix + ChatColor.LIGHT_PURPLE + " Usage is: " + ChatColor.GREEN + "/alert " + ChatColor.RED + "add/rem/list/clear");
		}
		// The command is handled here, so true keeps Bukkit from adding the usage text from
		// plugin.yml.
		return true;
	}
}
