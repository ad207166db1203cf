// Stand-in for Bukkit's Sound: only the sound JoinAlert plays.
package org.bukkit;

public enum Sound {
    NOTE_PIANO
}
