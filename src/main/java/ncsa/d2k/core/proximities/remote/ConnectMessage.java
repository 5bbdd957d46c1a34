/*
 * Names one link inside the executing machine: a parent module's alias and output index, and a
 * child module's alias and input index. pickle and unpickle must keep one field order (parent
 * name, parent port, child name, child port), as the fields are written back to back with no tags.
 */
package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	Tell the executing machine to connect an output of one of its modules to
	an input of another of its modules.
  */
public class ConnectMessage implements Message {

	String parentName;
	int parentPort;
	String childName;
	int childPort;

	// implements Message
	public int getId() {
		return RemoteProtocol.CONNECT;
	}

	public void setParentName(String s) {
		parentName = s;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentPort(int p) {
		parentPort = p;
	}

	public int getParentPort() {
		return parentPort;
	}

	public void setChildName(String s) {
		childName = s;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildPort(int p) {
		childPort = p;
	}

	public int getChildPort() {
		return childPort;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		// writeUTF throws on a null string, so both names must be set before sending.
		dos.writeUTF(parentName);
		dos.writeInt(parentPort);
		dos.writeUTF(childName);
		dos.writeInt(childPort);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		parentName = dis.readUTF();
		parentPort = dis.readInt();
		childName = dis.readUTF();
		childPort = dis.readInt();
	}
}
