// Stand-in for Bukkit's Chunk: a loaded chunk of a World.
package org.bukkit;

public class Chunk {
}
