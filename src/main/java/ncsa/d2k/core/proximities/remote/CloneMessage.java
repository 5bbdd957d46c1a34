package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	The clone request of the remote protocol.  The message carries no data.
  */
public class CloneMessage implements Message {

	// implements Message
	public int getId() {
		return RemoteProtocol.CLONE;
	}

	public void pickle(DataOutputStream dos) throws Exception {
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
	}
}
