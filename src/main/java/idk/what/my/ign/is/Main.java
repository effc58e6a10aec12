/*
 * A Bukkit plugin that reports server health on command. When enabled it registers itself as a
 * listener, records the configured player cap and starts a TpsMeter task that times the gap
 * between consecutive server ticks. The meter keeps the last 63 tick durations with a running mean
 * and maximum. onCommand reads those figures plus JVM and world counts and prints them, or clears
 * the meter when given "reset".
 */
package idk.what.my.ign.is;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main  extends JavaPlugin implements Listener {

	/**
	 * Static handle to the running instance, assigned in onEnable.
	 */
	public static Main p;

	public FileConfiguration config;
	public TpsMeter meter = new TpsMeter();
	/**
	 * Read once at enable, so later changes to the player cap are not reflected in the report.
	 */
	int maxonline;

	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage("ServerSuite Made By Kestrelwood Version 1.1 Is Now Enabled");
		p = this;
		Bukkit.getPluginManager().registerEvents(this, this);
		maxonline = getServer().getMaxPlayers();
		// The first run comes 600 ticks (30 s at 20 TPS) after enable, then one run per tick.
		this.meter.runTaskTimer(p, 600L, 1L);

	}

	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage("ServerSuite Made By Kestrelwood Version 1.1 Is Now Disabled");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender instanceof Player) {
			Player player = (Player) sender;
			// A player needs the permission node or operator status; console senders skip this
			// check.
			if(!player.hasPermission("serversuite.sysinfo")&& !player.isOp()) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&4!&7]&cYou can't use this command."));
				return true;
			}

			player.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
		}
		// Two or more arguments print usage; one argument is handled next.
		if(args.length >= 2) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6Usage: &c/sysinfo [reset]"));
			return true;
		}
		if(args.length == 1) {
			if(args[0].equalsIgnoreCase("reset")) {

				meter.reset();
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cSystem info reset!"));
			}else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6Usage: &c/sysinfo [reset]"));
			}
			return true;
		}
		if(args.length == 0) {
			int core = Runtime.getRuntime().availableProcessors();
			long freeMem = Runtime.getRuntime().freeMemory();
			long maxMem = Runtime.getRuntime().maxMemory();
			long totalMem = Runtime.getRuntime().totalMemory();


			int online = getServer().getOnlinePlayers().size();
			int livingEnt = 0;
			int ent = 0;
			int loadedChunks = 0;
			for(World world : getServer().getWorlds()) {
				livingEnt += world.getLivingEntities().size();
				ent += world.getEntities().size();
				loadedChunks += world.getLoadedChunks().length;
			}

			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&l&m========================="));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cServerSuite &8» &aSystem Info"));
			// TPS is derived from the mean tick length in ms: a 50 ms mean gives 1000/50 = 20.00,
			// and a 40 ms mean gives 25.00.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cAvg TPS: &a"+String.format("%.2f", 1000/meter.mean)));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cAvg tickTime: &a"+String.format("%.2f", meter.mean)+" ms"));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cMax tickTime: &a"+String.format("%.0f",meter.maxTick)+" ms"));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cEntities: &a"+livingEnt+" / "+ent));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cPlayers: &a"+online+" / "+maxonline));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cLoadedChunks: &a"+loadedChunks));
			// Byte counts are divided by 1048576 to give MiB, so 536870912 bytes prints as 512.00.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cMemory [used(allocated/max)]: &a"+String.format("%.2f", (totalMem - freeMem) / 1048576f)+"("+String.format("%.2f", totalMem / 1048576f)+"/"+String.format("%.2f", maxMem / 1048576D)+") MB"));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cProcessors: &a"+core));
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&l&m========================"));
			return true;
		} else {

			return true;
		}
	}




	class TpsMeter extends BukkitRunnable{
		public double tps = 0.0;
		public long tickTime = 0L;
		/**
		 * Starts at 50 ms, one tick at 20 TPS, so a report taken before any sample shows 20.00
		 * TPS.
		 */
		public double mean = 50.0;
		public double maxTick = 0.0;
		public long count = 0; // number of samples taken
		private double s = 0.0; // running sum of squared deviations from the mean
		private long t0 = 0L;
		private long t1 = System.currentTimeMillis();
		/**
		 * Circular buffer of the last 63 tick durations in ms.
		 */
		private final double[] window = new double[63];
		/**
		 * Index of the next slot to write; once the window is full this is the oldest sample.
		 */
		private int k = 0;

		TpsMeter () {
			this.reset();
		}


		// measure the time since the previous tick; the first run only records a start time
		@Override
		public void run() {
			if(t0!=0) {
				t1 = System.currentTimeMillis();
				tickTime = t1 - t0;
				t0 = t1;
				this.update(tickTime);
			}else {
				t0 = System.currentTimeMillis();
			}
		}

		// reset with a timestamp
		public synchronized void reset() {
			// Zeroing t0 makes the next run only take a timestamp, so the time spent before the
			// reset is never recorded as a tick.
			this.t0 = 0L;
			this.t1 = System.currentTimeMillis();
			this.count = 0;
			this.s = 0.0d;
			this.mean = 50.0d;
			this.k = 0;
			this.maxTick = 0.0;
		}

		public synchronized void update(double x) {
			// window not yet full: accumulate the sample
			if (this.count < this.window.length) {
				// While filling, count grows by one per sample until it reaches 63 and then stays
				// there.
				this.add(x);
				if(maxTick < x)
					maxTick = x;
			} else {
				// window full: replace the oldest sample
				double r = this.window[this.k];
				this.replace(r, x);
				// The evicted sample held the maximum, so rescan. Slot k is skipped because it
				// still holds the old sample until the store below overwrites it.
				if (r == maxTick) {
					// get new max, leaving out the replaced sample
					maxTick = x;
					for (int i = 0; i < this.window.length; i++) {
						if (maxTick < this.window[i] && i != this.k)
							maxTick = this.window[i];
					}
				} else if (maxTick < x) {
					maxTick = x;
				}
			}

			this.window[this.k] = x;
			// Wraps to 0 after slot 62.
			this.k = (this.k + 1) % this.window.length;
		}

		// Add a value, updating mean and variance
		synchronized void add(double x) {
			// On the first sample count becomes 1, so the mean jumps straight to x and the initial
			// 50 is discarded. For example, x = 40 gives delta -10, mean 40 and s unchanged.
			this.count++;
			double delta = x - this.mean;
			this.mean += delta / this.count;
			this.s += delta * (x - this.mean);
		}

		// Replace value x by y, updating mean and variance
		synchronized void replace(double x, double y) {
			double deltaYX = y - x;
			double deltaX = x - this.mean;
			double deltaY = y - this.mean;
			// Count is fixed, so the mean shifts by the difference over 63. For example, replacing
			// 50 by 113 at mean 50 gives mean 51.
			this.mean += deltaYX/this.count;
			double deltaYp =  y - this.mean;
			long countMinus1 = this.count - 1L;
			// Adjusts the sum of squared deviations for swapping x with y at a fixed count. This
			// divides by count - 1, and update only calls it once count has reached 63.
			this.s = this.s - (this.count*(deltaX*deltaX - deltaY*deltaYp))/countMinus1 - ((deltaYX*deltaYp)/countMinus1);
		}

		// Get the unbiased sample variance
		public double getVariance() {
			// With zero or one sample there is no spread, so 0 is returned.
			return this.count > 1L ? this.s / (this.count - 1L) : 0.0d;
		}

		// Get the sample standard deviation
		public double getStdDev() {
			return Math.sqrt(this.getVariance());
		}
	}








}
