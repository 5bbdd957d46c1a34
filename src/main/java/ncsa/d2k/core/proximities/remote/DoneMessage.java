package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	Tell the executing machine the run is over: it closes the connection.  The message carries no data.
  */
public class DoneMessage implements Message {

	// implements Message
	public int getId() {
		return RemoteProtocol.DONE;
	}

	public void pickle(DataOutputStream dos) throws Exception {
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
	}
}
