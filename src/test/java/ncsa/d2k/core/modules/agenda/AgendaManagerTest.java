/*
 * Builds small itineraries out of the test module classes below, connects them through
 * AgendaManager and checks what the sinks receive. It also covers the rules on connections, error
 * handling and abort, saving and loading, fans, listeners and nested itineraries. Most tests run
 * through run(), which also checks that exactly one agendaDone call arrives.
 */
package ncsa.d2k.core.modules.agenda;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import ncsa.d2k.core.agendalisteners.AgendaListener;
import ncsa.d2k.core.modules.ComputeModule;
import ncsa.d2k.core.modules.FanModule;
import ncsa.d2k.core.modules.InputModule;
import ncsa.d2k.core.modules.ModelModule;
import ncsa.d2k.core.modules.OutputModule;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.VisModule;
import ncsa.d2k.preferences.UserPreferences;

class AgendaManagerTest {

	static final String[] NONE = {};
	/**
	 * Port type names; the connection test expects an Integer input to reject a Model output with
	 * "does not match".
	 */
	static final String[] INT = {"java.lang.Integer"};

	static class Source extends InputModule {
		/**
		 * Starting at 20, the chain Source, Twice, Sink gives 40; set to 7 before saving, the
		 * loaded copy gives 14.
		 */
		int value = 20;
		public String[] getInputTypes() { return NONE; }
		public String[] getOutputTypes() { return INT; }
		public void doit() { pushOutput(new Integer(value), 0); }
	}

	static class Twice extends ComputeModule {
		public String[] getInputTypes() { return INT; }
		public String[] getOutputTypes() { return INT; }
		public void doit() { pushOutput(new Integer(2 * ((Integer) pullInput(0)).intValue()), 0); }
	}

	static class Sink extends OutputModule {
		/**
		 * Every pulled input is kept in order, so two runs of the chain read "[40, 40]".
		 */
		ArrayList got = new ArrayList();
		public String[] getInputTypes() { return INT; }
		public String[] getOutputTypes() { return NONE; }
		public void doit() { got.add(pullInput(0)); }
	}

	static class Fails extends ComputeModule {
		public String[] getInputTypes() { return INT; }
		public String[] getOutputTypes() { return NONE; }
		public void doit() throws Exception { throw new Exception("broken module"); }
	}

	/**
	 * isReady always returns true, so this module keeps firing until the run is aborted; firings
	 * is volatile so the test thread sees the count.
	 */
	static class Forever extends InputModule {
		volatile int firings;
		public String[] getInputTypes() { return NONE; }
		public String[] getOutputTypes() { return NONE; }
		public boolean isReady() { return true; }
		public void doit() throws Exception { firings++; Thread.sleep(5); }
	}

	/**
	 * asleep is set before the 200 ms sleep, so the test can abort while doit is in progress;
	 * ended counts the calls that finished.
	 */
	static class Slow extends ComputeModule {
		volatile int ended;
		volatile boolean asleep;
		public String[] getInputTypes() { return INT; }
		public String[] getOutputTypes() { return INT; }
		public void doit() throws Exception {
			Object o = pullInput(0);
			asleep = true;
			Thread.sleep(200);
			pushOutput(o, 0);
			ended++;
		}
	}

	static class View extends VisModule {
		public String[] getInputTypes() { return INT; }
		public String[] getOutputTypes() { return NONE; }
		public void doit() { pullInput(0); }
		public Component getUserView() { return null; }
	}

	static class Model extends ModelModule {
		public String[] getInputTypes() { return NONE; }
		public String[] getOutputTypes() { return NONE; }
		public void doit() {}
	}

	/**
	 * Outputs a Model with no inputs; its port type is the Model class name, which is used both to
	 * feed the model listener and to test a mismatched connection.
	 */
	static class Builder extends ComputeModule {
		public String[] getInputTypes() { return NONE; }
		public String[] getOutputTypes() { return new String[] {Model.class.getName()}; }
		public void doit() { pushOutput(new Model(), 0); }
	}

	static class Done implements AgendaListener {
		int count;
		/**
		 * Synchronized so that notifications from other threads do not lose counts.
		 */
		public synchronized void agendaDone(AgendaManager am) { count++; }
		public void agendaPaused(AgendaManager am) {}
	}

	/**
	 * The alias is set before addModule, which may change it: a second "Sink" comes back as
	 * "Sink1".
	 */
	static SystemModule add(AgendaManager am, SystemModule m, String alias) {
		m.setAlias(alias);
		am.addModule(m);
		return m;
	}

	/**
	 * The 50 ms sleep after waitForCompletion gives the done notification time to arrive before
	 * the count is checked.
	 */
	static Done run(AgendaManager am) throws Exception {
		Done done = new Done();
		am.addAgendaListener(done);
		am.runAgenda();
		am.waitForCompletion();
		Thread.sleep(50);
		assertEquals(1, done.count);
		return done;
	}

	static AgendaManager chain() throws Exception {
		AgendaManager am = new AgendaManager(AgendaManagerTest.class.getClassLoader());
		SystemModule s = add(am, new Source(), "Source");
		SystemModule t = add(am, new Twice(), "Twice");
		SystemModule k = add(am, new Sink(), "Sink");
		am.connect(s, 0, t, 0);
		am.connect(t, 0, k, 0);
		return am;
	}

	static ArrayList got(AgendaManager am, String alias) {
		return ((Sink) am.getModules().get(alias)).got;
	}

	/**
	 * Sink keeps its list between runs, so the second run appends a second 40 rather than
	 * replacing the first.
	 */
	@Test
	void runsAnItineraryAndRunsItAgain() throws Exception {
		AgendaManager am = chain();
		run(am);
		assertEquals("[40]", got(am, "Sink").toString());
		assertFalse(am.isRunning());
		run(am);
		assertEquals("[40, 40]", got(am, "Sink").toString());
		am.dispose();
	}

	@Test
	void connectionsMustMatchAndTakeFreePorts() throws Exception {
		// Port 0 of Source already feeds Twice, so connecting it again must throw. A FanModule
		// output can still feed Sink1. Removing the fan must clear Sink1's input pipe, and
		// renaming Source must move its location entry to the new alias.
		AgendaManager am = chain();
		SystemModule s = (SystemModule) am.getModules().get("Source");
		SystemModule other = add(am, new Sink(), "Sink");
		assertEquals("Sink1", other.getAlias());
		SystemModule b = add(am, new Builder(), "B");
		Exception e = assertThrows(Exception.class, () -> am.connect(b, 0, other, 0));
		assertTrue(e.getMessage().contains("does not match"));
		assertThrows(Exception.class, () -> am.connect(s, 0, other, 0));
		SystemModule fan = add(am, new FanModule(), "Fan");
		am.connect(fan, 0, other, 0);
		assertSame(fan, other.getParents()[0]);
		am.removeModule(fan);
		assertNull(other.getInputPipes()[0]);
		am.getLocationMap().put("Source", new Point(1, 2));
		am.changeModuleAlias(s, "Start");
		assertEquals(new Point(1, 2), am.getLocationMap().get("Start"));
		assertFalse(am.getLocationMap().containsKey("Source"));
	}

	@Test
	void aFailingModuleEndsTheRunWithTheErrorAndAbortStopsARun() throws Exception {
		// Headless, the failure is expected to be printed to System.err. The test captures that
		// stream and polls up to 100 times, 10 ms apart, for the message.
		UserPreferences.thisPreference.setHeadless(true);
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			AgendaManager am = new AgendaManager(getClass().getClassLoader());
			am.connect(add(am, new Source(), "Source"), 0, add(am, new Fails(), "Fails"), 0);
			run(am);
			for (int i = 0; i < 100 && !captured.toString().contains("Itinerary error: broken module"); i++)
				Thread.sleep(10);
			assertTrue(captured.toString().contains("Itinerary error: broken module"));
		} finally {
			System.setErr(err);
		}

		// The run is aborted after at least three firings; within 50 ms at most one more firing
		// may land, and done is still reported once.
		AgendaManager am = new AgendaManager(getClass().getClassLoader());
		Forever f = (Forever) add(am, new Forever(), "Forever");
		Done done = new Done();
		am.addAgendaListener(done);
		am.runAgenda();
		while (f.firings < 3)
			Thread.sleep(5);
		am.abortAgenda();
		am.waitForCompletion();
		int firings = f.firings;
		Thread.sleep(50);
		assertTrue(f.firings <= firings + 1);
		assertEquals(1, done.count);
		am.dispose();

		// Aborting during Slow's sleep lets that doit finish (ended is 1). A later full run on the
		// same manager must then work, leaving Sink with a single 20 although Slow finished twice.
		AgendaManager again = new AgendaManager(getClass().getClassLoader());
		Slow slow = (Slow) add(again, new Slow(), "Slow");
		again.connect(add(again, new Source(), "Source"), 0, slow, 0);
		again.connect(slow, 0, add(again, new Sink(), "Sink"), 0);
		again.runAgenda();
		while (!slow.asleep)
			Thread.sleep(5);
		again.abortAgenda();
		again.waitForCompletion();
		assertEquals(1, slow.ended);
		Thread.sleep(50);
		run(again);
		assertEquals("[20]", got(again, "Sink").toString());
		assertEquals(2, slow.ended);
		again.dispose();
	}

	@Test
	void savedAndZippedItinerariesLoadAndRunTheSame() throws Exception {
		AgendaManager am = chain();
		((Source) am.getModules().get("Source")).value = 7;
		am.getLocationMap().put("Twice", new Point(30, 40));
		am.setAnnotation("doubles a number");
		File itn = new File("target/twice.itn");
		am.save(itn);
		File zip = new File("target/twice.zip");
		// The zip holds the saved .itn as its only entry. Both files must load to the same
		// modules, links, location and annotation, and both take the name "twice".
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("twice.itn"));
		FileInputStream in = new FileInputStream(itn);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		out.close();

		File[] files = {itn, zip};
		for (int i = 0; i < files.length; i++) {
			AgendaManager loaded = new AgendaManager(files[i], getClass().getClassLoader());
			assertEquals("twice", loaded.getName());
			assertEquals(new HashSet(am.getModules().keySet()), new HashSet(loaded.getModules().keySet()));
			SystemModule sink = (SystemModule) loaded.getModules().get("Sink");
			assertEquals("Twice", sink.getParents()[0].getAlias());
			assertEquals("Source", sink.getParents()[0].getParents()[0].getAlias());
			assertEquals(new Point(30, 40), loaded.getLocationMap().get("Twice"));
			assertEquals("doubles a number", loaded.getAnnotation());
			run(loaded);
			assertEquals("[14]", got(loaded, "Sink").toString());
			loaded.dispose();
		}
	}

	@Test
	void fansPassEveryDatumOnAndListenersGetVisualizationsAndModels() throws Exception {
		// Out sends Source's 20 to sink A and to In's port 1; In merges that with Other's 20 into
		// sink B, which gets two values. The listeners are expected to record View's alias and
		// Builder's Model, two entries in either order.
		AgendaManager am = new AgendaManager(getClass().getClassLoader());
		SystemModule out = add(am, new FanModule(), "Out");
		SystemModule in = add(am, new FanModule(), "In");
		am.connect(add(am, new Source(), "Source"), 0, out, 0);
		am.connect(out, 0, add(am, new Sink(), "A"), 0);
		am.connect(out, 1, in, 1);
		am.connect(add(am, new Source(), "Other"), 0, in, 0);
		am.connect(in, 0, add(am, new Sink(), "B"), 0);
		final Vector seen = new Vector();
		am.addVisualizationListener(v -> seen.add(v.getAlias()));
		am.addModelListener(m -> seen.add(m));
		am.connect(add(am, new Source(), "Third"), 0, add(am, new View(), "View"), 0);
		add(am, new Builder(), "Builder");
		run(am);
		assertEquals("[20]", got(am, "A").toString());
		assertEquals("[20, 20]", got(am, "B").toString());
		assertTrue(seen.contains("View"));
		assertEquals(2, seen.size());
		assertTrue(seen.get(0) instanceof Model || seen.get(1) instanceof Model);
		am.dispose();
	}

	@Test
	void anItineraryModuleRunsItsNestedItineraryAndIsSavedWithIt() throws Exception {
		// The itinerary module, aliased "Itinerary", is saved inside its parent and reloaded.
		// Running the reloaded parent must fill the nested Sink with 40, while the nested Sink of
		// the original module stays empty.
		AgendaManager parent = new AgendaManager(getClass().getClassLoader());
		ItineraryModule im = chain().getAgendaAsItineraryModule();
		assertEquals("Itinerary", im.getAlias());
		parent.addModule(im);
		File itn = new File("target/parent.itn");
		parent.save(itn);
		AgendaManager loaded = new AgendaManager(itn, getClass().getClassLoader());
		run(loaded);
		AgendaManager nested = ((ItineraryModule) loaded.getModules().get("Itinerary")).getNestedAgenda();
		assertEquals("[40]", got(nested, "Sink").toString());
		assertTrue(got(im.getNestedAgenda(), "Sink").isEmpty());
	}
}
