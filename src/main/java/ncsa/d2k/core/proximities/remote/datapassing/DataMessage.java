package ncsa.d2k.core.proximities.remote.datapassing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;

import ncsa.util.LoaderObjectInputStream;
import ncsa.util.messages.Message;

/**
	One datum on its way to an input of a module on another machine:
	<code>dest</code> is "alias:input".
  */
public class DataMessage implements Message {

	String dest;
	Object data;

	/**
	 * Used before unpickle() fills in both fields.
	 */
	public DataMessage() {
	}

	public DataMessage(String dest, Object data) {
		this.dest = dest;
		this.data = data;
	}

	public String getDestination() {
		return dest;
	}

	public Object getData() {
		return data;
	}

	// implements Message
	public int getId() {
		return 0;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		dos.writeUTF(dest);
		new ObjectOutputStream(dos).writeObject(data);
	}

	/**
	 * Reads in the order pickle() wrote: the destination, then the object. The stream is marked
	 * remote, so only allowed classes are read.
	 */
	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		dest = dis.readUTF();
		data = new LoaderObjectInputStream(dis, l, true).readObject();
	}
}
