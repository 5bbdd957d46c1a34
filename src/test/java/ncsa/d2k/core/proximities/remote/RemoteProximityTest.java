/*
 * Runs an itinerary partly on a RemoteEngine in this same JVM and checks the results. setUp
 * compiles two module classes into the modules folder, with Src left as a loose class and Twice
 * packed into a jar, then reloads the modules loader, sends stdout and stderr into one buffer and
 * starts the engine on its own thread. Each test builds a src → twice → sink itinerary with
 * itinerary(), marks some aliases as remote, runs it and lets waitFor poll until the agenda stops.
 * Sink's queue and the printed buffer are static and shared by all tests, so each test polls one
 * value and searches the whole buffer for its own message.
 */
package ncsa.d2k.core.proximities.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.ModuleStates;
import ncsa.d2k.core.modules.ComputeModule;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.preferences.UserPreferences;
import ncsa.util.ClassServer;

class RemoteProximityTest {

	/**
	 * Declares a single Integer input; Twice reuses it for its output as well, because its
	 * getOutputTypes returns getInputTypes().
	 */
	static final String TYPES = "public String[] getInputTypes() {return new String[] {\"java.lang.Integer\"};}";
	/**
	 * Src fires once and pushes 21, and Twice doubles that, so every successful run delivers 42 to
	 * the sink.
	 */
	static final String SRC = "public class Src extends ncsa.d2k.core.modules.ComputeModule {"
			+ "public String[] getInputTypes() {return new String[0];}"
			+ "public String[] getOutputTypes() {return new String[] {\"java.lang.Integer\"};}"
			+ "public void doit() {pushOutput(21, 0);}}";
	/**
	 * Twice sleeps for delay ms before it pulls, doubles the value and prints "remote computed
	 * <v>"; delay is public so tests can set it by reflection.
	 */
	static final String TWICE = "public class Twice extends ncsa.d2k.core.modules.ComputeModule {"
			+ "public int delay;" + TYPES
			+ "public String[] getOutputTypes() {return getInputTypes();}"
			+ "public void doit() throws Exception {Thread.sleep(delay); int v = 2 * (Integer) pullInput(0);"
			+ "System.out.println(\"remote computed \" + v); pushOutput(v, 0);}}";

	/** The local end of the itinerary. */
	public static class Sink extends ComputeModule {
		/**
		 * A single queue is shared by all tests; poll returns null when nothing arrived, and the
		 * abort test relies on that.
		 */
		static BlockingQueue got = new LinkedBlockingQueue();
		public String[] getInputTypes() {
			return new String[] {"java.lang.Integer"};
		}
		public String[] getOutputTypes() {
			return new String[0];
		}
		public void doit() {
			got.add(pullInput(0));
		}
	}

	static RemoteEngine engine;
	static int port;
	static ClassLoader loader;
	/**
	 * Holds the original streams so tearDown can restore them after setUp redirects both.
	 */
	static PrintStream out = System.out, err = System.err;
	/**
	 * The engine runs in this JVM, so prints from modules running on it land in this buffer too.
	 */
	static ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** Module classes compiled into the modules folder, Twice in a jar there; an engine on a free port. */
	@BeforeAll
	static void setUp() throws Exception {
		UserPreferences.thisPreference.setHeadless(true);
		UserPreferences.thisPreference.set("monitor.period", "20");
		// The local out here shadows the static field and names a temp folder that receives the
		// compiled classes.
		File dir = new File(UserPreferences.thisPreference.getModulesPath()), out = Files.createTempDirectory("twice").toFile();
		File src = new File(dir, "Src.java"), twice = new File(dir, "Twice.java");
		Files.write(src.toPath(), SRC.getBytes());
		Files.write(twice.toPath(), TWICE.getBytes());
		// The classpath for compiling is wherever SystemModule was loaded from, so the sources can
		// extend ComputeModule.
		String cp = new File(SystemModule.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The compiler returns 0 on success; the null arguments select its default streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", out.getPath(), "-cp", cp, src.getPath(), twice.getPath()));
		// Only Src.class is copied in loose form; Twice reaches the modules folder solely inside
		// twice.jar.
		Files.copy(new File(out, "Src.class").toPath(), new File(dir, "Src.class").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(dir, "twice.jar")));
		jar.putNextEntry(new ZipEntry("Twice.class"));
		jar.write(Files.readAllBytes(new File(out, "Twice.class").toPath()));
		jar.close();
		// The reload has to follow the file writes, or the new loader would not see Src or the
		// jar.
		loader = ModulesClassLoader.reload();
		PrintStream p = new PrintStream(printed, true);
		System.setOut(p);
		System.setErr(p);
		// freePort also checks port + 1, which its comment names as the data connection's port.
		port = freePort();
		engine = new RemoteEngine(port);
		new Thread(engine).start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		System.setOut(out);
		System.setErr(err);
		// Closes the engine's listening socket, releasing the port.
		engine.server.close();
		UserPreferences.thisPreference.set("headless", null);
		UserPreferences.thisPreference.set("monitor.period", null);
	}

	/** A free port whose next port (the data connection's) is free too. */
	static int freePort() throws Exception {
		// Takes an OS-assigned port, releases it and accepts it only when port + 1 can also be
		// bound; otherwise the swallowed IOException sends the loop round again.
		while (true) {
			ServerSocket s = new ServerSocket(0);
			int p = s.getLocalPort();
			s.close();
			try {
				new ServerSocket(p + 1).close();
				return p;
			} catch (IOException e) {
			}
		}
	}

	/** src -> twice -> sink, the modules named run on the engine at the port. */
	static AgendaManager itinerary(int at, int delay, String[] remote) throws Exception {
		// Src and Twice are instantiated through the modules loader, while Sink comes from the
		// test's own loader and so stays visible to the test.
		AgendaManager am = new AgendaManager(loader);
		SystemModule src = (SystemModule) loader.loadClass("Src").newInstance();
		SystemModule twice = (SystemModule) loader.loadClass("Twice").newInstance();
		// Twice is not visible at compile time, so its delay field is set by reflection.
		twice.getClass().getField("delay").setInt(twice, delay);
		SystemModule sink = new Sink();
		src.setAlias("src");
		twice.setAlias("twice");
		sink.setAlias("sink");
		am.addModule(src);
		am.addModule(twice);
		am.addModule(sink);
		am.connect(src, 0, twice, 0);
		am.connect(twice, 0, sink, 0);
		RemoteProximity rp = new RemoteProximity(am);
		rp.setMachine("127.0.0.1");
		rp.setPort(at);
		for (int i = 0; i < remote.length; i++)
			rp.addModule(remote[i]);
		am.addProximity(rp);
		return am;
	}

	/**
	 * Polls up to 500 × 20 ms, about 10 s, then fails if the agenda is still running.
	 */
	static void waitFor(AgendaManager am) throws Exception {
		for (int i = 0; i < 500 && am.isRunning(); i++)
			Thread.sleep(20);
		assertFalse(am.isRunning());
	}

	/**
	 * The module-state map is keyed by alias.
	 */
	static ModuleStates state(AgendaManager am, String alias) {
		return (ModuleStates) am.getModuleStates().get(alias);
	}

	@Test
	void middleModuleRunsOnTheEngine() throws Exception {
		// Proves the engine's own class loader cannot see Twice, so the engine must obtain the
		// class some other way.
		try {
			Class.forName("Twice", false, RemoteEngine.class.getClassLoader());
			fail("the engine's own loader sees the module classes");
		} catch (ClassNotFoundException e) {
		}
		// The 300 ms delay keeps twice busy for a moment before it pushes its value.
		AgendaManager am = itinerary(port, 300, new String[] {"twice"});
		am.runAgenda();
		waitFor(am);
		assertEquals(42, Sink.got.poll());
		assertEquals(1, state(am, "twice").getFirings());
		// The engine loaded twice through a URLClassLoader whose first URL is a server root and
		// whose second is the twice.jar built in setUp.
		URLClassLoader cl = (URLClassLoader) engine.module("twice").getClass().getClassLoader();
		assertEquals("http://127.0.0.1:2001/", cl.getURLs()[0].toString());
		assertEquals("http://127.0.0.1:2001/twice.jar", cl.getURLs()[1].toString());
		// Twice's println ran on the engine thread in this JVM, so the buffer holds "remote
		// computed 42".
		assertTrue(printed.toString().contains("remote computed 42"), printed.toString());
	}

	@Test
	void remoteParentAndChildAreConnectedOnTheEngine() throws Exception {
		// With both src and twice remote, the src → twice link exists only on the engine; sink
		// stays local.
		AgendaManager am = itinerary(port, 0, new String[] {"src", "twice"});
		am.runAgenda();
		waitFor(am);
		assertEquals(42, Sink.got.poll());
		assertEquals(1, state(am, "src").getFirings());
	}

	@Test
	void abortStopsBothSidesAndANewRunWorks() throws Exception {
		// The 5000 ms delay keeps twice asleep long enough to abort it in the middle of the run.
		AgendaManager am = itinerary(port, 5000, new String[] {"twice"});
		am.runAgenda();
		// Waits up to about 10 s until the local state reports twice as RUNNING.
		for (int i = 0; i < 500 && state(am, "twice").getState() != ModuleStates.RUNNING; i++)
			Thread.sleep(20);
		am.abortAgenda();
		waitFor(am);
		// Nothing reaches the sink, because twice was aborted before it pushed.
		assertNull(Sink.got.poll());
		// The engine's own agenda has to stop as well, not just the local one.
		for (int i = 0; i < 500 && engine.agenda.isRunning(); i++)
			Thread.sleep(20);
		assertFalse(engine.agenda.isRunning());

		// Reruns the same manager with zero delay to show that an aborted run leaves it usable.
		Object twice = am.getModules().get("twice");
		twice.getClass().getField("delay").setInt(twice, 0);
		am.runAgenda();
		waitFor(am);
		assertEquals(42, Sink.got.poll());
	}

	/** A status is read through the modules' loader, into classes of java, D2K and the modules only. */
	@Test
	void statusIsReadThroughTheModulesLoader() throws Exception {
		// The status is round-tripped through pickle and unpickle by copy().
		StatusMessage s = new StatusMessage();
		HashMap stats = new HashMap();
		stats.put("twice", loader.loadClass("Twice").newInstance());
		s.setDataStats(stats);
		// The unpickled Twice is resolved through the modules loader, so its class loader is that
		// same loader.
		assertSame(loader, copy(s).getDataStats().get("twice").getClass().getClassLoader());
		// JLabel lives in javax.swing, which lies outside the classes allowed for a status, so
		// unpickling fails with InvalidClassException.
		stats.put("label", new JLabel());
		assertThrows(InvalidClassException.class, () -> copy(s));
	}

	/**
	 * Writes s to a byte array, then reads a fresh StatusMessage back from it using the modules
	 * loader.
	 */
	static StatusMessage copy(StatusMessage s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		s.pickle(new DataOutputStream(b));
		StatusMessage c = new StatusMessage();
		c.unpickle(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), loader);
		return c;
	}

	@Test
	void aTakenClassServerPortEndsTheRunWithTheError() throws Exception {
		// Clears the static server so the run has to start a new class server, and keeps the old
		// one for the finally block.
		ClassServer running = RemoteProximity.server;
		RemoteProximity.server = null;
		// With no server running, the test binds CLASS_PORT itself; with one running, that server
		// keeps the port, so the new bind fails in both cases.
		ServerSocket taken = running == null ? new ServerSocket(RemoteProximity.CLASS_PORT) : null;
		try {
			AgendaManager am = itinerary(port, 0, new String[] {"twice"});
			am.runAgenda();
			waitFor(am);
			// The run ends, and the BindException shows up in the captured output.
			assertTrue(printed.toString().contains("BindException"), printed.toString());
		} finally {
			// Restores the original server and releases the test's socket whatever the outcome.
			RemoteProximity.server = running;
			if (taken != null)
				taken.close();
		}
	}

	@Test
	void nobodyListeningEndsTheRunWithTheError() throws Exception {
		// A fresh free port where nothing listens, because the engine sits on a different port.
		int free = freePort();
		AgendaManager am = itinerary(free, 0, new String[] {"twice"});
		am.runAgenda();
		waitFor(am);
		assertTrue(printed.toString().contains("Nobody listening on 127.0.0.1:" + free), printed.toString());
	}
}
