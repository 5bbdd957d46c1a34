package ncsa.d2k.core.proximities.remote;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.d2k.core.proximities.Proximity;
import ncsa.d2k.core.proximities.remote.datapassing.DataPassingHandler;
import ncsa.d2k.core.proximities.remote.datapassing.DataPassingProtocol;
import ncsa.d2k.preferences.UserPreferences;
import ncsa.util.ClassFileServer;
import ncsa.util.ClassServer;
import ncsa.util.messages.ErrorHandler;
import ncsa.util.socket.SocketWrapper;

// --------------------------------------------------------------------------------
/** Initiates execution of a flow on a remote D2K engine.
	This Proximity will create connections to the machine named in the machineName
	property.  It will then connect to the Java Class Server, transfer the modules
	to the remote machine, send the remote machine a list of the outgoing ports,
	open a connection to the named port on the remote machine, create a
	RemoteOutputPipe for each outgoing link, connect a special input handler to
	each outgoing pipe, and set the remote machine's classloader to get classes
	from the Java Server.
	<p>
	Execution is initiated by sending an execution message.
  */
public class RemoteProximity
extends Proximity
implements ErrorHandler {

	///////////////////////////////////////////////////////////////////////////
	//////////////////////// data /////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	/** Map of socket connections used to send data to the remote d2k
		keyed by machine name.  the <code>machineName</code> and <code>portNumber
		</code> data members are used for the control connection.
	*/
	transient HashMap otherHandlers;

	/** the name of the remote d2k machine. */
	String machineName = "localhost";

	/** the port number of the socket connection */
	int portNumber = 7021;

	/** Handler for control connection to remote d2k. */
	transient LocalMessageHandler local = null;

	/** data port is used for data connections to the remote d2k */
	private transient int dataPort = portNumber+1;


	/** Create a remote proximity.
	 	@param am the agenda manager for the agenda to send
	  */
	public RemoteProximity(AgendaManager am) {
		super(am);
	}


	// --------------------------------------------------------------------------------
	/** Setup and run the class file server, if it is not running yet.
	  */

	static ClassServer server = null;

	/**
	 * Only the first call creates the server; later calls keep the existing one, still serving the
	 * modules path read when it was created.
	 */
	public static void startURLClassloader(ErrorHandler er) throws Exception {
		// THIS NEEDS TO BE MUCH MORE ROBUST, HANDLE ERRORS, ETC.
		if(server == null) {
		    server = new ClassFileServer(CLASS_PORT, UserPreferences.thisPreference.getModulesPath());
		}
	}
	// --------------------------------------------------------------------------------
	/** Stops the URLClassloader.
	  */
	public static void stopURLClassloader() {
	}


	// --------------------------------------------------------------------------------
	/** Set the machine name of the machine to send the agenda to.
	  */
	public void setMachine(String name) {
		machineName = name;
	}
	// --------------------------------------------------------------------------------
	/** Get the machine name of the machine to send the agenda to.
	  */
	public String getMachine() {
		return machineName;
	}


	// --------------------------------------------------------------------------------
	/** Set the port number of the remote machine.
	  */
	public void setPort(int port) {
		portNumber = port;
	}


	// --------------------------------------------------------------------------------
	/** Get the port number of the remote machine.
	  */
	public int getPort() {
		return portNumber;
	}


	// --------------------------------------------------------------------------------
	/** Open a data connection on the next data port and have the remote machine
		connect to it.
	  */
	private boolean setupDataHandler()
	throws Exception {
		// Each call uses the current dataPort and then increments it, so with the default
		// portNumber 7021 the handlers get 7022, 7023 and so on.
		DataPassingHandler dph = new DataPassingHandler(agendaManager, machineName, dataPort);
		SocketWrapper sw = new SocketWrapper(new DataPassingProtocol(agendaManager.loader), this, dataPort);
		dph.setIOWrapper(sw);
		sw.init();
		otherHandlers.put(machineName, dph);
		// The remote side is given this machine's address so it can connect back on the same
		// dataPort.
		String machName = InetAddress.getLocalHost().getHostAddress();
		SocketWrapper otherSide = new SocketWrapper(new DataPassingProtocol(agendaManager.loader), this, machName,
				dataPort);
		OpenPortMessage opm = new OpenPortMessage();
		opm.setIOWrapper(otherSide);
		opm.setMachineName(machName);
		// wait until the local message handler reports a port
		local.port = -2;
		local.send(opm);
		while(local.port == -2) {
			Thread.sleep(1);
		}
		// The local data wrapper's thread starts only after the remote side has answered the
		// open-port request.
		new Thread(sw, "SendData-"+SocketWrapper.COUNTER).start();
		dataPort++;
		return true;
	}


	protected void compilePerformanceStatistics() {
	}


	// --------------------------------------------------------------------------------
	/** connect to the remote machine.
		<ol>
			<li> create an empty HashMap.
			<li> create the local message handler.
			<li> create a socket connection for it (using the name and port given to the
				 proximity.
			<li> start a thread with the socketwrapper, and set the agenda to be executed
				 remotely to the local message handler.
			<li> open a server on the classloader port and a thread to run a classloader
			     so that the remote machine can get new classes.  (since the classloader
				 will be itself, and it will be run in a thread, there is no socket
				 connection here.)
			<li> send a message to the remote machine to set its classloader.
		</ol>
	  */
	public void connect()
	throws Exception {
		otherHandlers = new HashMap();
		local = new LocalMessageHandler(machineName, agendaManager, this);
		// Data ports restart at portNumber+1 on every connect.
		dataPort = portNumber + 1;
		SocketWrapper sw = new SocketWrapper(local.getProtocol(), this, machineName, portNumber);
		sw.init();
		local.setIOWrapper(sw);
		// Replies on the control connection are read on this separate thread, which is what lets
		// setupDataHandler see local.port change while it waits.
		new Thread(sw, "RemoteControl-"+SocketWrapper.COUNTER).start();

		startURLClassloader(this);

	try {
		SetClassLoaderMessage sclm = new SetClassLoaderMessage();

		// now need to build a string to send describing the files

		String dir = UserPreferences.thisPreference.getModulesPath();
		File fle = new File(dir);
		// listFiles gives null when the modules path is not a directory; the loop then throws, and
		// the catch below calls failure and rethrows.
		File[] list = fle.listFiles();
		List fileList = new LinkedList();
		for(int i = 0; i < list.length; i++) {
			File l = list[i];
			if(l.getName().endsWith("jar") || l.getName().endsWith("zip")) {
				fileList.add(l);
			}
		}
		// urls[0] is the server root and each jar or zip follows under its own name. With two
		// archives a.jar and b.jar this gives three entries: the root, then the root followed by
		// a.jar, then b.jar.
		String[] urls = new String[fileList.size()+1];
		urls[0] = "http://" + InetAddress.getLocalHost().getHostAddress() + ':'+CLASS_PORT+"/";
		for(int i = 1; i <= fileList.size(); i++) {
			File f = (File) fileList.get(i-1);
			urls[i] = "http://"+InetAddress.getLocalHost().getHostAddress()+':'+CLASS_PORT+"/"+f.getName();
		}
		sclm.setURLs(urls);

		local.send(sclm);
	}
	catch(Exception e) {
		// The connection is torn down before the exception reaches the caller.
		failure(e);
		throw e;
	}
	}// connect()


	// --------------------------------------------------------------------------------
	/** find all the modules in the agenda that have connections to modules in the
		remote machine and send connection information to the remote machine.
		The following steps are repeated for each module in the agenda.
		<ol>
			<li> get the parents
			<li> for each parent, skip if parent is local machine
			<li> get parent index
			<li> create a machineName:port for the remote agenda
			<li> check to see if pipe already exists, if so skip.
			<li> create socket connection when connection does not exist.
			<li> connect the created socket to a the local message handler
				 sending
		</ol>
	  */
	public void deploy()
	throws Exception {
		try {
			// ms holds the modules named by getModuleNames, looked up in the agenda manager's map;
			// these are the modules sent to the remote machine.
			SystemModule[] ms = new SystemModule[getModuleNames().size()];
			Iterator it = getModuleNames().values().iterator();
			HashMap modules = agendaManager.getModules();
			int modidx = 0;
			while(it.hasNext()) {
				Object nxt = it.next();
				SystemModule mod = (SystemModule) modules.get(nxt);
				ms[modidx++] = mod;
			}
			//  send a list of all the non-local modules to the
			//  remote machine.
		ModulesMessage mm = new ModulesMessage();
		mm.setModules(ms);
			local.send(mm);
			// tmp collects aliases already processed, so a link between two sent modules is
			// handled only once, from whichever end comes first in modary.
			SystemModule[] modary = mm.getModules();
			HashMap tmp = new HashMap();
			for(int i = 0; i < modary.length; i++) {
				SystemModule mod = modary[i];
				tmp.put(mod.getAlias(), mod);
				SystemModule[] parents = mod.getParents();
				for(int j = 0; j < parents.length; j++) {
					String parentName = parents[j].getAlias();
					if(tmp.get(parentName) == null) {
						int pind = mod.getParentIndex(j);
						// we get true if parents has the module

						if (!hasModule(parentName)) {

							// create the machineName:port
							String dest = mod.getAlias()+":"+j;
							// Handlers are keyed by machineName alone, so one data connection
							// carries every link of this proximity.
							String handlerName = machineName;
							// if the dataHandler does not exist already, create it
							if (otherHandlers.get(handlerName) == null) {
								if (!setupDataHandler()) {
									throw new Exception("Can't setup data handler!");
								}
							}
							DataPassingHandler dph = (DataPassingHandler) otherHandlers.get(handlerName);
							RemoteOutputPipe rop = new RemoteOutputPipe( dph, dest, parents[j], j, j);
							Pipe[] parentPipes = parents[j].getOutputPipes();
							parentPipes[pind] = rop;

						} //!hasModule
						else {
							ConnectMessage conmess = new ConnectMessage();
							conmess.setParentName(parentName);
							conmess.setParentPort(pind);
							conmess.setChildName(mod.getAlias());
							conmess.setChildPort(j);
							local.send(conmess);
						}

					} // if module does not exist in list of modules yet sent
				} // for each parent

				SystemModule[] kids = mod.getChildren();
				int[] childIndex = mod.getChildMux();

				for(int j = 0; j < kids.length; j++) {
					String kidName = kids[j].getAlias();
					if(tmp.get(kidName) == null) {
						// we get true if parents has the module
						if (!hasModule(kidName)) {
							// For a child on this machine the remote side is told to send that
							// output back to this machine's address, addressed to
							// "kidName:childIndex".
							String dest = kidName + ":" + childIndex[j];
							kids[j].getInputPipes();
							String handlerName = machineName;
							// if there is no data handler, create it
							if (otherHandlers.get(handlerName) == null) {
								if (!setupDataHandler()) {
									throw new Exception("Can't setup data handler!");
								}
							}
							local.send(new RemoteOutputMessage(InetAddress.getLocalHost().getHostAddress(), dest, mod.getAlias(), j));
						} else {
							ConnectMessage conmess = new ConnectMessage();
							conmess.setChildName(kidName);
							conmess.setChildPort(childIndex[j]);
							conmess.setParentName(mod.getAlias());
							conmess.setParentPort(j);
							local.send(conmess);
						}
					} // if kid resides on remote
				} // for each kid

			}
			// Status reporting is enabled only after every wiring message has been sent.
			EnableStatusMessage esm = new EnableStatusMessage();
			esm.setPeriod(UserPreferences.thisPreference.getMonitorPeriod());
			local.send(esm);
		}
		catch(Exception e) {
			failure(e);
			throw e;
		}
	}// deploy()


	// --------------------------------------------------------------------------------
	/** Send the Execute message to the remote machine and
		start the machinery to listen for responses to
		the execute message.
	  */
	public void execute()
	throws Exception {
		local.send(new ExecuteMessage());
	}


	/**
	 * Guards failure against re-entry while a teardown is running.
	 */
	boolean failure = false;
	// --------------------------------------------------------------------------------
	/**
		Handle any error conditions on the remote machine:
		<ol>
			<li> block other failure events from propagating
			<li> abort the current agenda in the remote machine
			<li> stop the class server
			<li> shutdown the local message handler
			<li> shutdown the remote data handlers
			<li> reset the data handlers to be empty
			<li> allow further failures
		</ol>
	  */
	public void failure(Exception e) {
		// check to see if we are in the the midst of a failure already
		// and if so just return
		synchronized(this) {
			// The check and the set happen under the lock, so only one caller runs the teardown
			// and any others return at once.
			if(failure) {
				return;
			}
			failure = true;
		}
		System.out.println("---------- failure on remote ---------");
		e.printStackTrace();
		agendaManager.abortAgenda();
		stopURLClassloader();
		if(local != null) {
			local.done();
		}
		Iterator iterate = otherHandlers.values().iterator();
		while(iterate.hasNext()) {
			DataPassingHandler dph = (DataPassingHandler) iterate.next();
			dph.completed();
		}
		otherHandlers = new HashMap();
		// Marks the remote side idle so isIdle reports idle once the teardown is done.
		local.idle = true;
		failure = false;
		System.out.println("RemoteProximity has quit.");
	}


	// --------------------------------------------------------------------------------
	/**
		Handle a normal completion condition on the remote machine:
		<ol>
			<li> send a DoneMessage
			<li> stop the class server
			<li> shutdown the local message handler
			<li> shutdown the remote data handlers
			<li> reset the data handlers to be empty
		</ol>
	  */
	public void completed() {
		try {
			if(local != null) {
				// Send errors are ignored so the teardown below still runs when the control
				// connection is already gone.
				local.send(new DoneMessage());
			}
		} catch (Exception e) {
		}
		stopURLClassloader();
		if(local != null) {
			local.done();
		}
		Iterator iterate = otherHandlers.values().iterator();
		while(iterate.hasNext()) {
			DataPassingHandler dph = (DataPassingHandler) iterate.next();
			dph.completed();
		}
		Iterator keys = otherHandlers.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			DataPassingHandler dph = (DataPassingHandler) otherHandlers.get(key);
			dph.completed();
		}
		// A fresh map means the next deploy creates new data handlers instead of reusing finished
		// ones.
		otherHandlers = new HashMap();
		System.out.println("RemoteProximity has quit.");
	}


	public void pause() {
	}

	public void addResource(String name, Object data) {
	}

	public void requestCheckpoint() {
	}

	public void unpause() {
	}

	// --------------------------------------------------------------------------------
	/** Sends an abort message to the local message handler.
	  */
	public void abort() {
		AbortMessage ab = new AbortMessage();
		try {
			local.send(ab);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------------
	/** Determine if the agenda is idle on the remote machine.
		@return true if idle
		@return false if !idle
	  */
	public synchronized boolean isIdle() {
		// Idle is also reported while a failure is being handled.
		if (local.idle || failure) {
			return true;
		}
		return false;
	}

	/**
	 * Fixed port of the class file server; the URLs sent in connect point at it.
	 */
	public static final int CLASS_PORT = 2001;
}
