// Stand-in for a Bukkit world: it holds no chunks, so saving only reports itself.
package org.bukkit;

public class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void save() {
        server.log("World " + name + " saved");
    }
}
