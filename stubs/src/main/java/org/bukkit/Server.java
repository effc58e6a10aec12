// Stand-in for a Bukkit server: loads a plug-in, ticks 20 times a second and takes console lines.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final CommandSender console = message -> System.out.println(message);
	final PluginManager pluginManager = new PluginManager();
	final Map<String, World> worlds = new LinkedHashMap<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	final Map<?, ?> commands;
	final JavaPlugin plugin;
	long tick;
	boolean running = true;

	public Server(URL pluginLocation) throws Exception {
		Bukkit.server = this;
		worlds.put("world", new World());
		URLClassLoader loader = new URLClassLoader(new URL[] {pluginLocation}, getClass().getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		// Plain reflective construction works here, unlike Bukkit, whose JavaPlugin constructor
		// throws unless a plug-in class loader loaded the class.
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args[0]).toURI().toURL());
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			for (Scanner in = new Scanner(System.in); in.hasNextLine();)
				lines.add(in.nextLine());
		});
		reader.setDaemon(true);
		reader.start();
		for (long next = System.currentTimeMillis(); server.running; next += 50) {
			for (String line; server.running && (line = lines.poll()) != null;)
				server.console(line);
			if (server.running)
				server.tick();
			Thread.sleep(Math.max(0, next + 50 - System.currentTimeMillis()));
		}
	}

	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join")) {
			Player player = new Player(words[1], words.length > 2 ? words[2] : null);
			players.put(words[1], player);
			spawn("world", player, 0, 0);
		} else if (words[0].equals("summon")) {
			Entity entity = words[2].equals("mob") ? new LivingEntity() : new Entity();
			spawn(words[1], entity, Integer.parseInt(words[3]), Integer.parseInt(words[4]));
		} else if (words[0].equals("stop")) {
			plugin.onDisable();
			running = false;
		} else {
			Player player = words[0].endsWith(":") ? players.get(words[0].substring(0, words[0].length() - 1)) : null;
			if (player == null)
				command(console, words[0], Arrays.copyOfRange(words, 1, words.length));
			else
				command(player, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		}
	}

	/**
	 * The return value of onCommand is dropped, so a false result sends no usage text, unlike
	 * Bukkit, which then sends the plugin.yml usage.
	 */
	private void command(CommandSender sender, String label, String[] args) {
		if (commands.containsKey(label))
			plugin.onCommand(sender, new Command(), label, args);
		else
			sender.sendMessage("Unknown command: " + label);
	}

	private void spawn(String worldName, Entity entity, int x, int z) {
		World world = worlds.computeIfAbsent(worldName, key -> new World());
		world.entities.add(entity);
		world.chunks.computeIfAbsent((x >> 4) + "," + (z >> 4), key -> new Chunk());
	}

	public void tick() {
		tick++;
		for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
			if (task.getValue()[0] <= tick) {
				task.getValue()[0] += task.getValue()[1];
				task.getKey().run();
			}
		}
	}

	public void schedule(Runnable task, long delay, long period) {
		tasks.put(task, new long[] {tick + delay, period});
	}

	/**
	 * Fixed at 20, unlike Bukkit, where it comes from the server's configured player limit.
	 */
	public int getMaxPlayers() {
		return 20;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Collection<World> getWorlds() {
		return worlds.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}
}
