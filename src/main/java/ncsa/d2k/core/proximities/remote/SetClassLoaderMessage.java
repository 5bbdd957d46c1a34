package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ncsa.util.messages.Message;

/**
	Tell the executing machine to set its classloader: the message carries the
	URLs it is to load module classes from.
  */
public class SetClassLoaderMessage implements Message {

	/**
	 * The empty default makes pickle send a count of 0 when setURLs was never called.
	 */
	String[] urls = new String[0];

	// implements Message
	public int getId() {
		return RemoteProtocol.CLASSLOADER;
	}

	public void setURLs(String[] u) {
		urls = u;
	}

	public String[] getURLs() {
		return urls;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		// Layout is an int count followed by each URL in writeUTF form, which limits each one to
		// 65535 encoded bytes; unpickle reads them back in the same order.
		dos.writeInt(urls.length);
		for (int i = 0; i < urls.length; i++)
			dos.writeUTF(urls[i]);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		urls = new String[dis.readInt()];
		for (int i = 0; i < urls.length; i++)
			urls[i] = dis.readUTF();
	}
}
