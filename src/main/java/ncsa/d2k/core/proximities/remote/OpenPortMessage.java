package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ncsa.util.messages.IOWrapper;
import ncsa.util.messages.Message;

/**
	Tell the executing machine to open a data connection: it connects the
	wrapper it is sent (not yet connected) and answers with an AckMessage.
	The machine name is the sender's.
  */
public class OpenPortMessage implements Message {

	IOWrapper wrapper;
	String machineName;

	// implements Message
	public int getId() {
		return RemoteProtocol.OPEN_PORT;
	}

	public void setIOWrapper(IOWrapper w) {
		wrapper = w;
	}

	public IOWrapper getIOWrapper() {
		return wrapper;
	}

	public void setMachineName(String s) {
		machineName = s;
	}

	public String getMachineName() {
		return machineName;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		new ObjectOutputStream(dos).writeObject(wrapper);
		dos.writeUTF(machineName);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		wrapper = (IOWrapper) new ObjectInputStream(dis).readObject();
		machineName = dis.readUTF();
	}
}
