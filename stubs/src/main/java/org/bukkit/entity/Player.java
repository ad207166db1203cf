// Stand-in for Bukkit's Player: an online player, who has the permissions of an op when opped.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final Location location;

    public Player(Server server, String name, Location location) {
        super(server, name);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.log("[" + getName() + "] sound " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores which permission, unlike Bukkit.
        return server.isOp(getName());
    }
}
