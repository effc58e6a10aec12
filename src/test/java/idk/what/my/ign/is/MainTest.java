/*
 * Runs the plug-in from target/classes on a scripted server and checks its output. Each test swaps
 * System.out for a buffer and then builds a Server, which enables the plug-in, so the enable
 * message is already buffered. run clears the buffer, feeds console lines and returns the printed
 * text; the tick tests drive server.tick directly and read the meter.
 */
package idk.what.my.ign.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainTest {
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception {
		// UTF-8 here and in toString keeps the '§' codes intact; this must come before the Server
		// so the enable message is caught.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new Server(new File("target/classes").toURI().toURL());
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines)
			server.console(line);
		return out.toString("UTF-8");
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts)
			assertTrue(text, text.contains(part));
	}

	@Test
	public void consoleReportSumsOverWorlds() throws Exception {
		assertContains(out.toString("UTF-8"), "ServerSuite Made By Kestrelwood Version 1.1 Is Now Enabled\n");
		// Players spawn at 0,0 in world, the mob at chunk 2,-3 in nether and the item at chunk
		// 6,0: three living of four entities, three chunks.
		String report = run("join alice", "join bob op", "summon nether mob 40 -40", "summon world item 100 0", "sysinfo");
		assertContains(report, "§cAvg TPS: §a20.00\n", "§cEntities: §a3 / 4\n", "§cPlayers: §a2 / 20\n",
				"§cLoadedChunks: §a3\n", "§cProcessors: §a" + Runtime.getRuntime().availableProcessors() + "\n");
	}

	@Test
	public void onlyOpsAndPermittedPlayersGetTheReport() throws Exception {
		String refused = run("join alice", "alice: /sysinfo");
		assertContains(refused, "[alice] §7[§4!§7]§cYou can't use this command.\n");
		assertFalse(refused, refused.contains("Processors"));
		assertContains(run("join carol serversuite.sysinfo", "carol: /sysinfo"), "[carol] §cProcessors: ");
		assertContains(run("join bob op", "bob: /sysinfo"), "[bob] §cProcessors: ");
	}

	@Test
	public void otherArgumentsPrintTheUsage() throws Exception {
		String usage = "§6Usage: §c/sysinfo [reset]\n";
		assertEquals(usage + usage, run("sysinfo a b", "sysinfo now"));
	}

	@Test
	public void meterSamplesEachTickAfterItsDelayUntilReset() throws Exception {
		// Nothing is sampled through tick 600; ticks 601 to 603 give three samples.
		for (int i = 0; i < 600; i++)
			server.tick();
		assertEquals(0, Main.p.meter.count);
		for (int i = 0; i < 3; i++)
			server.tick();
		assertEquals(3, Main.p.meter.count);
		assertEquals("§cSystem info reset!\n", run("sysinfo reset"));
		server.tick();
		assertEquals(0, Main.p.meter.count);
	}

	@Test
	public void stopPrintsTheDisableMessage() throws Exception {
		assertEquals("ServerSuite Made By Kestrelwood Version 1.1 Is Now Disabled\n", run("stop"));
	}

	@Test
	public void meterKeepsTheStatisticsOfItsLast63Samples() {
		Main.TpsMeter meter = Main.p.meter;
		// The 500 falls out of the 63-sample window: the mean of 1..63 is 32, and 63*64/12 = 336
		// is their n-1 variance.
		meter.update(500);
		for (int i = 1; i <= 63; i++)
			meter.update(i);
		assertEquals(32, meter.mean, 1e-9);
		assertEquals(63, meter.maxTick, 0);
		assertEquals(63 * 64 / 12.0, meter.getVariance(), 1e-6);
		meter.update(100);
		assertEquals(100, meter.maxTick, 0);
		meter.reset();
		meter.update(7);
		assertEquals(7, meter.mean, 0);
	}
}
