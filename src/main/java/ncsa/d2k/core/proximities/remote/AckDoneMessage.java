package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	The executing machine acknowledges a DoneMessage.  The message carries no data.
  */
public class AckDoneMessage implements Message {

	// implements Message
	public int getId() {
		return RemoteProtocol.ACK_DONE;
	}

	public void pickle(DataOutputStream dos) throws Exception {
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
	}
}
