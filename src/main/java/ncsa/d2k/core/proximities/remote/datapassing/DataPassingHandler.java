package ncsa.d2k.core.proximities.remote.datapassing;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.util.messages.AbstractMessageHandler;
import ncsa.util.messages.Message;

/**
	One end of a data connection between two machines running parts of an
	itinerary. It sends data to inputs of modules on the other machine, and
	puts the data it receives into the inputs of modules of its agenda. It
	counts the data sent and received, and tells its observers each time.
  */
public class DataPassingHandler extends AbstractMessageHandler {

	AgendaManager agenda;
	int sent;
	int received;

	/**
		@param am the agenda whose modules take the data received
		@param machine the other machine
		@param port the port of the connection
	  */
	public DataPassingHandler(AgendaManager am, String machine, int port) {
		agenda = am;
	}

	/** Send a datum to the input <code>dest</code> ("alias:input") on the other machine. */
	public void send(String dest, Object datum) throws Exception {
		synchronized (this) {
			sent++;
		}
		changed();
		channel.putMessage(new DataMessage(dest, datum));
	}

	/** Put the datum received into its input; the pipe schedules the module. */
	public void handleMessage(Message msg) {
		DataMessage dm = (DataMessage) msg;
		String dest = dm.getDestination();
		int i = dest.lastIndexOf(':');
		SystemModule m = (SystemModule) agenda.getModules().get(dest.substring(0, i));
		int n = Integer.parseInt(dest.substring(i + 1));
		Pipe p = m.getInputPipes()[n];
		if (p == null) {
			p = new Pipe(null, 0, m, n);
			m.getInputPipes()[n] = p;
		}
		p.push(dm.getData());
		synchronized (this) {
			received++;
		}
		changed();
	}

	private void changed() {
		setChanged();
		notifyObservers();
	}

	public synchronized int getSent() {
		return sent;
	}

	public synchronized int getReceived() {
		return received;
	}

	/** @return true once the connection is open. */
	public synchronized boolean isConnected() {
		return channel.isInited();
	}

	/** Close the connection. */
	public void completed() {
		done();
	}
}
