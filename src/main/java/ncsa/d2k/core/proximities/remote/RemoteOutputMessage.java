package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	Tell the executing machine to send what an output of one of its modules
	gives to an input on another machine: <code>dest</code> is "alias:input".
  */
public class RemoteOutputMessage implements Message {

	String machine;
	String dest;
	String moduleAlias;
	int port;

	public RemoteOutputMessage() {
	}

	/**
		@param machine the machine to send the data to
		@param dest the input there, "alias:input"
		@param moduleAlias the module whose output it is
		@param port the index of that output
	  */
	public RemoteOutputMessage(String machine, String dest, String moduleAlias, int port) {
		this.machine = machine;
		this.dest = dest;
		this.moduleAlias = moduleAlias;
		this.port = port;
	}

	// implements Message
	public int getId() {
		return RemoteProtocol.REMOTE_DEST;
	}

	public String getMachine() {
		return machine;
	}

	public String getDestination() {
		return dest;
	}

	public String getModuleAlias() {
		return moduleAlias;
	}

	public int getPort() {
		return port;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		dos.writeUTF(machine);
		dos.writeUTF(dest);
		dos.writeUTF(moduleAlias);
		dos.writeInt(port);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		machine = dis.readUTF();
		dest = dis.readUTF();
		moduleAlias = dis.readUTF();
		port = dis.readInt();
	}
}
