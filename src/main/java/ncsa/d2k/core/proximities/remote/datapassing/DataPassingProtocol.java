package ncsa.d2k.core.proximities.remote.datapassing;

import java.io.DataInputStream;

import ncsa.util.messages.Message;
import ncsa.util.messages.Protocol;

/** Converts the bytes of a data connection to DataMessages. */
public class DataPassingProtocol implements Protocol {

	/** classloader for unmarshalling the data */
	public ClassLoader loader;

	public DataPassingProtocol(ClassLoader l) {
		loader = l;
	}

	public Message getMessage(int id, DataInputStream dis) throws Exception {
		DataMessage dm = new DataMessage();
		dm.unpickle(dis, loader);
		return dm;
	}
}
