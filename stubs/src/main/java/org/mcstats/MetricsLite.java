// Stand-in for MetricsLite: its statistics server can't be reached from here, so it sends nothing.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {

    /**
     * Never throws here, unlike MetricsLite, which loads its config file.
     */
    public MetricsLite(JavaPlugin plugin) throws IOException {
    }

    public void start() {
    }
}
