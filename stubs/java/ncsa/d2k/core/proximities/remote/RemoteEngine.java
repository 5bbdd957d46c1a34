// Stand-in for the remote D2K engine: runs the modules a RemoteProximity sends it.
package ncsa.d2k.core.proximities.remote;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;

import ncsa.d2k.core.ModuleStates;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.d2k.core.proximities.Proximity;
import ncsa.d2k.core.proximities.remote.datapassing.DataPassingHandler;
import ncsa.d2k.core.proximities.remote.datapassing.DataPassingProtocol;
import ncsa.util.AccumulatorOutputStream;
import ncsa.util.messages.AbstractMessageHandler;
import ncsa.util.messages.ErrorHandler;
import ncsa.util.messages.Message;
import ncsa.util.socket.SocketWrapper;

/**
	Listens on a port (default 7021) and serves one RemoteProximity at a time:
	it loads module classes from the class server of the machine that connected,
	runs the modules it is sent in an AgendaManager, passes data with the other
	side, and reports the run's status and what its modules print.
  */
public class RemoteEngine extends AbstractMessageHandler implements ErrorHandler, Runnable {

	/** set in the threads of a run to the output of its connection: what they print goes to that side */
	static final InheritableThreadLocal RUN = new InheritableThreadLocal();

	ServerSocket server;
	String peer;
	SocketWrapper control;
	ClassLoader loader;
	AgendaManager agenda;
	DataPassingHandler data;
	AccumulatorOutputStream output;
	int period = 500;

	public RemoteEngine(int port) throws IOException {
		server = new ServerSocket(port);
		System.setOut(new PrintStream(route(System.out), true));
		System.setErr(new PrintStream(route(System.err), true));
	}

	OutputStream route(final OutputStream here) {
		return new OutputStream() {
			public void write(int b) throws IOException {
				OutputStream run = (OutputStream) RUN.get();
				(run == null ? here : run).write(b);
			}
		};
	}

	public static void main(String[] args) throws Exception {
		RemoteEngine e = new RemoteEngine(args.length > 0 ? Integer.parseInt(args[0]) : 7021);
		System.out.println("Remote D2K engine stand-in listening on port " + e.server.getLocalPort());
		e.run();
	}

	/** Serve connections until the server socket is closed. */
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				peer = s.getInetAddress().getHostAddress();
				loader = getClass().getClassLoader();
				output = new AccumulatorOutputStream();
				control = new SocketWrapper(new RemoteProtocol(loader), this, s);
				setIOWrapper(control);
				control.init();
				control.run();
			} catch (Exception e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	SystemModule module(String alias) {
		return (SystemModule) agenda.getModules().get(alias);
	}

	public void handleMessage(Message m) {
		try {
			if (m instanceof SetClassLoaderMessage) {
				String[] urls = ((SetClassLoaderMessage) m).getURLs();
				URL[] u = new URL[urls.length];
				for (int i = 0; i < urls.length; i++)
					u[i] = new URL(urls[i]);
				loader = new URLClassLoader(u, getClass().getClassLoader());
				((RemoteProtocol) control.getProtocol()).loader = loader;
			} else if (m instanceof ModulesMessage) {
				agenda = new AgendaManager(loader);
				SystemModule[] ms = ((ModulesMessage) m).getModules();
				for (int i = 0; i < ms.length; i++)
					agenda.addModule(ms[i]);
				// keeps the run going until the other side is done
				Proximity other = new Proximity(agenda) {
					public void connect() {}
					public void deploy() {}
					public void execute() {}
					public void completed() {}
					public void abort() {}
					public void pause() {}
					public void unpause() {}
					public void addResource(String name, Object o) {}
					public void requestCheckpoint() {}
					public boolean isIdle() {
						return false;
					}
					protected void compilePerformanceStatistics() {}
				};
				other.addModule(peer);
				agenda.addProximity(other);
			} else if (m instanceof ConnectMessage) {
				ConnectMessage c = (ConnectMessage) m;
				SystemModule parent = module(c.getParentName());
				SystemModule child = module(c.getChildName());
				Pipe p = new Pipe(parent, c.getParentPort(), child, c.getChildPort());
				parent.getOutputPipes()[c.getParentPort()] = p;
				child.getInputPipes()[c.getChildPort()] = p;
			} else if (m instanceof OpenPortMessage) {
				OpenPortMessage o = (OpenPortMessage) m;
				SocketWrapper w = (SocketWrapper) o.getIOWrapper();
				w.setProtocol(new DataPassingProtocol(loader));
				w.setErrorHandler(this);
				data = new DataPassingHandler(agenda, o.getMachineName(), w.getPort());
				data.setIOWrapper(w);
				w.init();
				new Thread(w, "Data-" + w.getPort()).start();
				AckMessage a = new AckMessage();
				a.setPort(w.getPort());
				control.putMessage(a);
			} else if (m instanceof RemoteOutputMessage) {
				RemoteOutputMessage r = (RemoteOutputMessage) m;
				SystemModule s = module(r.getModuleAlias());
				s.getOutputPipes()[r.getPort()] = new RemoteOutputPipe(data, r.getDestination(), s, r.getPort(), 0);
			} else if (m instanceof EnableStatusMessage) {
				period = ((EnableStatusMessage) m).getPeriod();
			} else if (m instanceof ExecuteMessage) {
				RUN.set(output);
				agenda.runAgenda();
				RUN.remove();
				final SocketWrapper c = control;
				new Thread("Status") {
					public void run() {
						try {
							while (c.isInited()) {
								Thread.sleep(period);
								c.putMessage(status());
							}
						} catch (Exception e) {
						}
					}
				}.start();
			} else if (m instanceof AbortMessage) {
				agenda.abortAgenda();
			} else if (m instanceof DoneMessage) {
				close();
			}
		} catch (Exception e) {
			failure(e);
		}
	}

	/**
		The status of the run. Idle only if no module ran between two looks at
		the states, none is ready, and each without inputs has fired; the data
		received are counted before, the data sent after.
	  */
	StatusMessage status() {
		StatusMessage s = new StatusMessage();
		HashMap stats = new HashMap();
		stats.put("received", new Integer(data == null ? 0 : data.getReceived()));
		HashMap states = agenda.getModuleStates();
		int fired = fired(states);
		boolean idle = fired >= 0;
		Iterator it = agenda.getModules().values().iterator();
		while (it.hasNext()) {
			SystemModule m = (SystemModule) it.next();
			idle &= !m.isReady() && (m.getInputTypes().length > 0
					|| ((ModuleStates) states.get(m.getAlias())).getFirings() > 0);
		}
		stats.put("sent", new Integer(data == null ? 0 : data.getSent()));
		s.setIdle(idle && fired(agenda.getModuleStates()) == fired);
		s.setStatusList((ModuleStates[]) states.values().toArray(new ModuleStates[0]));
		s.setDataStats(stats);
		s.setOutputs(output.getOutput());
		return s;
	}

	/** @return the firings of all modules, or -1 if one is running. */
	int fired(HashMap states) {
		int n = 0;
		Iterator it = states.values().iterator();
		while (it.hasNext()) {
			ModuleStates st = (ModuleStates) it.next();
			if (st.getState() == ModuleStates.RUNNING)
				return -1;
			n += st.getFirings();
		}
		return n;
	}

	/** Stop the run and close the connections. */
	synchronized void close() {
		if (agenda != null)
			agenda.dispose();
		if (data != null)
			data.completed();
		data = null;
		done();
	}

	public void failure(Exception e) {
		e.printStackTrace();
		close();
	}
}
