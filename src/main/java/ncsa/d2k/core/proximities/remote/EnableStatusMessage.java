package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	Tell the executing machine to send a StatusMessage every period (ms)
	while it runs.
  */
public class EnableStatusMessage implements Message {

	int period;

	// implements Message
	public int getId() {
		return RemoteProtocol.DO_STATUS;
	}

	public void setPeriod(int p) {
		period = p;
	}

	public int getPeriod() {
		return period;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		dos.writeInt(period);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		period = dis.readInt();
	}
}
