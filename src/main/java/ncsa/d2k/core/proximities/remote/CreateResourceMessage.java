/*
 * Sends a named resource to the executing machine: the name as a UTF string, then the object by
 * Java serialization, read back through the given class loader.
 */
package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;

import ncsa.util.LoaderObjectInputStream;
import ncsa.util.messages.Message;

/**
	Give the executing machine a named resource for its modules.
  */
public class CreateResourceMessage implements Message {

	String name;
	Object data;

	// implements Message
	public int getId() {
		return RemoteProtocol.RESOURCE;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		dos.writeUTF(name);
		// The object must be serializable, or writeObject throws after the name has already been
		// written.
		new ObjectOutputStream(dos).writeObject(data);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		name = dis.readUTF();
		data = new LoaderObjectInputStream(dis, l).readObject();
	}
}
