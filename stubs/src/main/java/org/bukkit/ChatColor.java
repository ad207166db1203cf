// Stand-in for Bukkit's ChatColor: only the colours JoinAlert uses.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), LIGHT_PURPLE('d'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
