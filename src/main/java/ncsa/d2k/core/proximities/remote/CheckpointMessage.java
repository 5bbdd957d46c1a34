/*
 * Carries one checkpoint object from the executing machine, written by Java serialization and read
 * back through the class loader passed to unpickle, with no other field around it.
 */
package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;

import ncsa.util.LoaderObjectInputStream;
import ncsa.util.messages.Message;

/**
	The executing machine's answer to a RequestCheckpointMessage: the checkpoint object.
  */
public class CheckpointMessage implements Message {

	Object checkpoint;

	// implements Message
	public int getId() {
		return RemoteProtocol.CHECKPOINT;
	}

	public Object getCheckpoint() {
		return checkpoint;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		new ObjectOutputStream(dos).writeObject(checkpoint);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		// Reading through the receiving side's loader lets the checkpoint hold instances of module
		// classes.
		checkpoint = new LoaderObjectInputStream(dis, l).readObject();
	}
}
