package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	The executing machine's answer to an OpenPortMessage: the port it connected to.
  */
public class AckMessage implements Message {

	int port;

	// implements Message
	public int getId() {
		return RemoteProtocol.ACK;
	}

	public void setPort(int p) {
		port = p;
	}

	public int getPort() {
		return port;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		dos.writeInt(port);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		port = dis.readInt();
	}
}
