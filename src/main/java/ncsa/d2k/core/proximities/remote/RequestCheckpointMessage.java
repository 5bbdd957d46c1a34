package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	A request message is a message from a proximity to the
	agenda it is controling.
  */
public class RequestCheckpointMessage
implements Message {

	// implements Message

	// --------------------------------------------------------------------------------
	/** get the Protocol id */
	public int getId() {
		// This message has no body: pickle writes nothing and unpickle reads nothing, so the id
		// alone carries it. Adding fields means changing both methods together.
		return RemoteProtocol.REQUEST_CHECKPOINT;
	}

	// --------------------------------------------------------------------------------
	/** Do nothing method for this message.
	  */
	public void pickle(DataOutputStream dos) throws Exception {
	}

	// --------------------------------------------------------------------------------
	/** Do nothing method for this message.
	  */
	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
	}
}
