package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	Tell the executing machine to start running its modules.  The message carries no data.
  */
public class ExecuteMessage implements Message {

	// implements Message
	public int getId() {
		return RemoteProtocol.EXECUTE;
	}

	public void pickle(DataOutputStream dos) throws Exception {
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
	}
}
