package ncsa.d2k.core.modules.agenda;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.core.ModuleStates;
import ncsa.d2k.core.agendalisteners.AgendaListener;
import ncsa.d2k.core.agendalisteners.ModelListener;
import ncsa.d2k.core.agendalisteners.VisualizationListener;
import ncsa.d2k.core.modules.ModelModule;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.VisModule;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.d2k.core.proximities.Proximity;
import ncsa.util.LoaderObjectInputStream;
import ncsa.util.threadqueue.Executable;
import ncsa.util.threadqueue.ThreadManager;

/**
 * Holds an itinerary (its modules by alias, the connections between them, their
 * locations on the canvas, its annotation and the proximities modules are
 * assigned to) and runs it.
 * <p>
 * A run fires every module without inputs once; after that a module fires when
 * it is ready, never twice at once, on the threads of a ThreadManager. Modules
 * assigned to a proximity are run by that proximity. The run is done when no
 * local module is ready or running and every proximity is idle; then the pipes
 * are built anew from the connection list, for the next run.
 */
public class AgendaManager {

	/** The loader of the module classes. */
	public ClassLoader loader;

	private String name = "Itinerary";
	private HashMap modules = new HashMap();
	private ArrayList connections = new ArrayList();
	private HashMap locations = new HashMap();
	private String annotation = "";
	private ArrayList proximities = new ArrayList();

	private Vector modelListeners = new Vector();
	private Vector visListeners = new Vector();
	private Vector agendaListeners = new Vector();

	private ThreadManager threads;
	private boolean running;
	private boolean aborted;
	private Throwable error;
	/**
	 * Modules queued or running here. fire() adds one and runModule() removes it, so a module
	 * never fires twice at once.
	 */
	private HashSet firing = new HashSet();
	/**
	 * Aliases of modules assigned to a proximity. They are never fired here and never count toward
	 * finished().
	 */
	private HashSet remote = new HashSet();
	/**
	 * Proximities with modules in the current run. Only these are started, waited for, aborted and
	 * completed.
	 */
	private ArrayList active = new ArrayList();
	private HashMap states = new HashMap();

	/** One connection from an output of a parent to an input of a child. */
	static class Connection implements Serializable {
		String parent;
		int output;
		String child;
		int input;

		Connection(String parent, int output, String child, int input) {
			this.parent = parent;
			this.output = output;
			this.child = child;
			this.input = input;
		}
	}

	public AgendaManager(ClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * Load an itinerary file: a .itn file, or a .zip file holding one.
	 */
	public AgendaManager(File itinerary, ClassLoader loader) throws Exception {
		this(loader);
		setName(itinerary);
		InputStream in;
		// A .zip file is read whole into memory by ZipItineraryReader. Any other name is read as
		// the serialized itinerary itself.
		if (itinerary.getName().endsWith(".zip"))
			in = new ByteArrayInputStream(ZipItineraryReader.read(itinerary));
		else
			in = new BufferedInputStream(new FileInputStream(itinerary));
		try {
			read(new LoaderObjectInputStream(in, loader));
		} finally {
			in.close();
		}
	}

	/**
	 * Drops the last extension: "flow.v2.itn" gives "flow.v2". A name whose only dot comes first,
	 * such as ".itn", is kept whole.
	 */
	private void setName(File f) {
		name = f.getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/** Write the itinerary to a .itn file. */
	public void save(File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(
				new BufferedOutputStream(new FileOutputStream(file)));
		try {
			write(out);
		} finally {
			out.close();
		}
		// This runs only after the write succeeded, so a failed save keeps the old name.
		setName(file);
	}

	/**
	 * The order must match read(): modules, connections, locations, annotation, proximities.
	 */
	synchronized void write(ObjectOutputStream out) throws IOException {
		out.writeObject(modules);
		out.writeObject(connections);
		out.writeObject(locations);
		out.writeObject(annotation);
		out.writeObject(proximities);
	}

	synchronized void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		modules = (HashMap) in.readObject();
		connections = (ArrayList) in.readObject();
		locations = (HashMap) in.readObject();
		annotation = (String) in.readObject();
		proximities = (ArrayList) in.readObject();
		// Proximities are pointed back at this manager. Pipes are then rebuilt from the connection
		// list.
		for (int i = 0; i < proximities.size(); i++)
			((Proximity) proximities.get(i)).setAgendaManager(this);
		wire();
	}

	/** @return the modules, keyed by alias. */
	public HashMap getModules() {
		return modules;
	}

	/** @return the canvas location of each module, keyed by alias. */
	public HashMap getLocationMap() {
		return locations;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public ArrayList getProximities() {
		return proximities;
	}

	public synchronized void addProximity(Proximity p) {
		proximities.add(p);
	}

	/**
	 * Add a module. If its alias is taken, a number is appended to it.
	 */
	public synchronized void addModule(SystemModule m) {
		// With no alias the simple class name is used, so "a.b.Foo" gives "Foo". A number goes on
		// the base, not on the last try: Foo, Foo1, Foo2.
		String base = m.getAlias();
		if (base == null)
			base = m.getClass().getName().substring(m.getClass().getName().lastIndexOf('.') + 1);
		String alias = base;
		for (int i = 1; modules.containsKey(alias); i++)
			alias = base + i;
		m.setAlias(alias);
		modules.put(alias, m);
		wire();
	}

	/** Remove a module with its connections, location and proximity assignment. */
	public synchronized void removeModule(SystemModule m) {
		String alias = m.getAlias();
		// Walks backwards so that a removal shifts only entries already checked.
		for (int i = connections.size() - 1; i >= 0; i--) {
			Connection c = (Connection) connections.get(i);
			if (c.parent.equals(alias) || c.child.equals(alias))
				connections.remove(i);
		}
		modules.remove(alias);
		locations.remove(alias);
		for (int i = 0; i < proximities.size(); i++)
			((Proximity) proximities.get(i)).removeModule(alias);
		// wire() below no longer reaches this module, so initModule() is called on it here.
		m.initModule();
		wire();
	}

	/** Rename a module in the itinerary. */
	public synchronized void changeModuleAlias(SystemModule m, String newAlias) {
		// Pipes hold module objects, not aliases, so no rewiring is needed. The old state is
		// dropped, and the new alias gets one when it next fires.
		String old = m.getAlias();
		modules.remove(old);
		m.setAlias(newAlias);
		modules.put(newAlias, m);
		locations.put(newAlias, locations.remove(old));
		for (int i = 0; i < connections.size(); i++) {
			Connection c = (Connection) connections.get(i);
			if (c.parent.equals(old))
				c.parent = newAlias;
			if (c.child.equals(old))
				c.child = newAlias;
		}
		for (int i = 0; i < proximities.size(); i++) {
			Proximity p = (Proximity) proximities.get(i);
			if (p.hasModule(old)) {
				p.removeModule(old);
				p.addModule(newAlias);
			}
		}
		states.remove(old);
	}

	/**
	 * Connect an output of a parent to an input of a child.
	 * @throws Exception if the types do not match or a port is taken.
	 */
	public synchronized void connect(SystemModule parent, int output,
			SystemModule child, int input) throws Exception {
		// A port index out of range throws here, before anything changes.
		String out = parent.getOutputTypes()[output];
		String in = child.getInputTypes()[input];
		if (!typesMatch(out, in))
			throw new Exception("The output type " + out
					+ " does not match the input type " + in + ".");
		// The pipe arrays mirror the connection list, because wire() rebuilds them after every
		// change.
		if (parent.getOutputPipes()[output] != null)
			throw new Exception("That output is already connected.");
		if (child.getInputPipes()[input] != null)
			throw new Exception("That input is already connected.");
		connections.add(new Connection(parent.getAlias(), output, child.getAlias(), input));
		wire();
	}

	/** Remove the connection from an output of a module. */
	public synchronized void disconnect(SystemModule parent, int output) {
		for (int i = connections.size() - 1; i >= 0; i--) {
			Connection c = (Connection) connections.get(i);
			if (c.parent.equals(parent.getAlias()) && c.output == output)
				connections.remove(i);
		}
		wire();
	}

	/**
	 * Matches on equal names, or when either class is assignable to the other, so an Object output
	 * fits a String input. A class not found matches only by name.
	 */
	private boolean typesMatch(String out, String in) {
		if (out.equals(in))
			return true;
		try {
			ClassLoader cl = loader != null ? loader : getClass().getClassLoader();
			Class o = Class.forName(out, false, cl);
			Class i = Class.forName(in, false, cl);
			return i.isAssignableFrom(o) || o.isAssignableFrom(i);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Give every module fresh pipes, built from the connection list. */
	private synchronized void wire() {
		// Every module is reset first, so no pipe outlives its connection.
		Iterator it = modules.values().iterator();
		while (it.hasNext()) {
			SystemModule m = (SystemModule) it.next();
			m.initModule();
			m.setAgendaManager(this);
		}
		for (int i = 0; i < connections.size(); i++) {
			Connection c = (Connection) connections.get(i);
			SystemModule parent = (SystemModule) modules.get(c.parent);
			SystemModule child = (SystemModule) modules.get(c.child);
			Pipe p = new Pipe(parent, c.output, child, c.input);
			parent.getOutputPipes()[c.output] = p;
			child.getInputPipes()[c.input] = p;
		}
	}

	public void addModelListener(ModelListener l) {
		modelListeners.add(l);
	}

	public void addVisualizationListener(VisualizationListener l) {
		visListeners.add(l);
	}

	public void addAgendaListener(AgendaListener l) {
		agendaListeners.add(l);
	}

	/** Hand a model a module pushed to the model listeners. */
	public void modelPushed(ModelModule mdl) {
		for (int i = 0; i < modelListeners.size(); i++)
			((ModelListener) modelListeners.get(i)).addModel(mdl);
	}

	/** @return the run state of each module, keyed by alias. */
	public synchronized HashMap getModuleStates() {
		return new HashMap(states);
	}

	/** Take the run states that a proximity reports for its modules. */
	public synchronized void setModuleStates(ModuleStates[] update) {
		for (int i = 0; update != null && i < update.length; i++)
			states.put(update[i].getAlias(), update[i]);
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/** Start a run of the itinerary; it goes on in the background. */
	public void runAgenda() {
		// A call during a run is ignored. Each state starts IDLE with 0 firings, and remote
		// aliases are known before anything fires.
		synchronized (this) {
			if (running)
				return;
			running = true;
			aborted = false;
			error = null;
			firing.clear();
			remote.clear();
			active.clear();
			states.clear();
			Iterator it = modules.keySet().iterator();
			while (it.hasNext()) {
				String alias = (String) it.next();
				states.put(alias, new ModuleStates(alias, 0, ModuleStates.IDLE));
			}
			for (int i = 0; i < proximities.size(); i++) {
				Proximity p = (Proximity) proximities.get(i);
				if (!p.getModuleNames().isEmpty()) {
					active.add(p);
					remote.addAll(p.getModuleNames().values());
				}
			}
			// Kept across runs until dispose().
			if (threads == null)
				threads = ThreadManager.sMakeManager("Agenda " + name);
		}
		new Thread("Agenda " + name) {
			public void run() {
				runLoop();
			}
		}.start();
	}

	private void runLoop() {
		try {
			// Proximities are started before any local module fires.
			for (int i = 0; i < active.size(); i++) {
				Proximity p = (Proximity) active.get(i);
				p.connect();
				p.deploy();
				p.execute();
			}
			synchronized (this) {
				Iterator it = modules.values().iterator();
				while (it.hasNext()) {
					SystemModule m = (SystemModule) it.next();
					// A module with no inputs fires once at the start, ready or not; the others
					// fire only when ready.
					if (m.getInputTypes().length == 0 && !remote.contains(m.getAlias()))
						fire(m);
					else
						schedule(m);
				}
				// Even after an abort or error, this waits for firing modules to end. wait()
				// releases the lock so runModule() can finish; the 50 ms timeout polls proximity
				// idleness.
				while (!firing.isEmpty() || !aborted && error == null && !finished())
					wait(50);
			}
		} catch (Exception e) {
			fail(e);
		}
		// Called even when the run failed or was aborted.
		for (int i = 0; i < active.size(); i++)
			((Proximity) active.get(i)).completed();
		synchronized (this) {
			running = false;
			// Fresh pipes, so data left from this run does not reach the next one.
			wire();
			notifyAll();
		}
		// Runs outside the lock, after running is false.
		for (int i = 0; i < agendaListeners.size(); i++)
			((AgendaListener) agendaListeners.get(i)).agendaDone(this);
	}

	private boolean finished() {
		if (!firing.isEmpty())
			return false;
		Iterator it = modules.values().iterator();
		while (it.hasNext()) {
			SystemModule m = (SystemModule) it.next();
			if (!remote.contains(m.getAlias()) && m.isReady())
				return false;
		}
		for (int i = 0; i < active.size(); i++)
			if (!((Proximity) active.get(i)).isIdle())
				return false;
		return true;
	}

	/** Wait until the current run, if any, is done. */
	public synchronized void waitForCompletion() throws InterruptedException {
		while (running)
			wait();
	}

	/**
	 * Fire a module if it is ready, it runs here and it is not firing already.
	 */
	public void schedule(SystemModule m) {
		synchronized (this) {
			if (!running || aborted || error != null || remote.contains(m.getAlias())
					|| firing.contains(m) || !m.isReady())
				return;
			fire(m);
		}
	}

	/**
	 * The state shows RUNNING with the firings so far; the count rises only when the module ends.
	 */
	private synchronized void fire(final SystemModule m) {
		firing.add(m);
		states.put(m.getAlias(), new ModuleStates(m.getAlias(), firings(m), ModuleStates.RUNNING));
		threads.getCommandQueue().push(new Executable() {
			public void execute() {
				runModule(m);
			}
		});
	}

	private int firings(SystemModule m) {
		ModuleStates s = (ModuleStates) states.get(m.getAlias());
		return s == null ? 0 : s.getFirings();
	}

	private void runModule(SystemModule m) {
		boolean ok = true;
		try {
			m.doit();
		} catch (Throwable t) {
			ok = false;
			fail(t);
		}
		synchronized (this) {
			firing.remove(m);
			states.put(m.getAlias(), new ModuleStates(m.getAlias(), firings(m) + 1, ModuleStates.IDLE));
			// Wakes the run loop to check finished().
			notifyAll();
		}
		// Views are handed on only when doit() succeeded.
		if (ok && m instanceof VisModule)
			for (int i = 0; i < visListeners.size(); i++)
				((VisualizationListener) visListeners.get(i)).addVisualization((VisModule) m);
		// The module may be ready again; null children are outputs without a connection.
		schedule(m);
		SystemModule[] kids = m.getChildren();
		for (int i = 0; i < kids.length; i++)
			if (kids[i] != null)
				schedule(kids[i]);
	}

	/** End the run with the error reported. */
	private void fail(Throwable t) {
		synchronized (this) {
			// Only the first error is kept and reported.
			if (error != null)
				return;
			error = t;
		}
		t.printStackTrace();
		final String message = t.getMessage() == null ? t.toString() : t.getMessage();
		// The dialog gets its own thread, so the failing thread is not held.
		new Thread() {
			public void run() {
				D2KErrorHandler.showDialog(message, "Itinerary error");
			}
		}.start();
		abortAgenda();
	}

	/** Stop scheduling modules, abort the proximities, and end the run. */
	public synchronized void abortAgenda() {
		if (!running || aborted)
			return;
		// After this, schedule() fires nothing more; modules already firing run to their end.
		aborted = true;
		// before the run can end and call completed() on them
		for (int i = 0; i < active.size(); i++)
			((Proximity) active.get(i)).abort();
		notifyAll();
	}

	/** Stop any run and free the threads. */
	public void dispose() {
		abortAgenda();
		if (threads != null)
			threads.destroy();
		// The next run makes a new thread manager.
		threads = null;
	}

	/** @return an itinerary module that holds this itinerary. */
	public ItineraryModule getAgendaAsItineraryModule() {
		return new ItineraryModule(this);
	}
}
