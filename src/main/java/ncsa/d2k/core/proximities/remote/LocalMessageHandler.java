package ncsa.d2k.core.proximities.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.proximities.remote.datapassing.DataPassingHandler;
import ncsa.util.messages.AbstractMessageHandler;
import ncsa.util.messages.Message;

/**
	The local end of the control connection to a remote D2K engine. It sends
	the RemoteProximity's messages and takes the engine's answers: the port of
	a data connection (AckMessage), and the status of the remote run
	(StatusMessage: module states, what the remote modules printed, idle).
  */
public class LocalMessageHandler extends AbstractMessageHandler implements Observer {

	String machine;
	AgendaManager agenda;
	RemoteProximity proximity;

	/** true when the remote run is idle and every datum sent either way has arrived */
	volatile boolean idle;

	/** the port the remote connected to, from the last AckMessage */
	volatile int port;

	boolean remoteIdle;
	int remoteReceived;
	int remoteSent;
	DataPassingHandler data;

	public LocalMessageHandler(String machine, AgendaManager am, RemoteProximity rp) {
		super(new RemoteProtocol(am.loader));
		this.machine = machine;
		agenda = am;
		proximity = rp;
	}

	/** Send a message to the remote engine; without a connection there is nobody to tell. */
	public void send(Message msg) throws Exception {
		if (channel != null)
			channel.putMessage(msg);
	}

	public void handleMessage(Message msg) {
		if (msg instanceof StatusMessage) {
			StatusMessage sm = (StatusMessage) msg;
			agenda.setModuleStates(sm.getStatusList());
			ArrayList out = sm.getOutputs();
			for (int i = 0; out != null && i < out.size(); i++) {
				byte[] b = (byte[]) out.get(i);
				System.out.write(b, 0, b.length);
			}
			System.out.flush();
			HashMap stats = sm.getDataStats();
			synchronized (this) {
				remoteIdle = sm.getIdle();
				remoteReceived = ((Integer) stats.get("received")).intValue();
				remoteSent = ((Integer) stats.get("sent")).intValue();
			}
			update(null, null);
		} else if (msg instanceof AckMessage) {
			// the data connection is ours to use once its listener has accepted
			data = (DataPassingHandler) proximity.otherHandlers.get(machine);
			data.addObserver(this);
			try {
				while (!data.isConnected())
					Thread.sleep(1);
			} catch (InterruptedException e) {
			}
			port = ((AckMessage) msg).getPort();
		}
	}

	/** Work out whether the remote part is idle, after a status or a datum sent or received. */
	public synchronized void update(Observable o, Object arg) {
		idle = remoteIdle && (data == null
				|| data.getSent() == remoteReceived && data.getReceived() == remoteSent);
	}
}
