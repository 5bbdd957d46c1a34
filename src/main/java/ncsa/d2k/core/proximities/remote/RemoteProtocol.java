/*
 * Turns an integer message id and the bytes that follow it into a message object for the remote
 * connection. getMessage switches on the id, creates an empty message of the matching class and
 * has that message read its own fields from the stream, passing the class loader given to the
 * constructor. Ids that match no case print a notice and return null.
 */
package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;

import ncsa.util.messages.Message;
import ncsa.util.messages.Protocol;

// --------------------------------------------------------------------------------
/** Class to convert byte streams to message objects for the Remote Proximity.
  */
public final class RemoteProtocol
implements Protocol {

	///////////////////////////////////////////////////////////////////////////
	//////////////////// constants ////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	static final int MODULES = 0;
	/**
	 * Each id is one more than the one before it, so the ids run from MODULES = 0 up to CLONE = 17
	 * in declaration order. Inserting a constant in the middle shifts every later id, and both
	 * ends of a connection must agree on these numbers.
	 */
	static final int CONNECT = MODULES+1;
	static final int CLASSLOADER = CONNECT+1;
	static final int EXECUTE = CLASSLOADER+1;
	static final int DONE = EXECUTE+1;
	static final int REMOTE_DEST = DONE+1;
	static final int ABORT = REMOTE_DEST+1;
	static final int DO_STATUS = ABORT+1;
	static final int UPDATE_STATUS = DO_STATUS+1;
	static final int OPEN_PORT = UPDATE_STATUS+1;
	static final int ACK = OPEN_PORT+1;
	static final int PAUSE = ACK+1;
	static final int CONTINUE = PAUSE+1;
	static final int RESOURCE = CONTINUE+1;
	static final int REQUEST_CHECKPOINT = RESOURCE+1;
	static final int CHECKPOINT = REQUEST_CHECKPOINT+1;
	static final int ACK_DONE = CHECKPOINT+1;
	static final int CLONE = ACK_DONE+1;

	/**
	 * LAST equals the highest id, 17. An id appended after CLONE needs LAST moved to it.
	 */
	public static final int LAST = CLONE;

	///////////////////////////////////////////////////////////////////////////
	////////////////////////// data ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	/** classloader for unmarshalling objects */
	public ClassLoader loader;

	///////////////////////////////////////////////////////////////////////////
	/////////////////////////// methods ///////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////


	/** constructor */
	public RemoteProtocol(ClassLoader l) {
		// Every unpickle call below receives this loader. StatusMessage, for one, hands it to
		// LoaderObjectInputStream so that the objects it reads can resolve their classes.
		loader = l;
	}

	// --------------------------------------------------------------------------------
	/**
 	  *	Creates a message object from the data in dis.
	  */
	public Message getMessage (int id, DataInputStream dis) throws Exception {
		// The id has already been taken off the stream, so dis must sit at the start of the
		// message body. For example, id 2 yields a SetClassLoaderMessage, which reads an int count
		// and then that many UTF strings. Any exception thrown by unpickle propagates to the
		// caller unchanged.
		switch (id) {

			case MODULES	:{
				ModulesMessage mm = new ModulesMessage();
				mm.unpickle(dis, loader);
				return mm;
								}
			case CONNECT	:{
				ConnectMessage cm = new ConnectMessage();
				cm.unpickle(dis, loader);
				return cm;
								}
			case CLASSLOADER : {
				SetClassLoaderMessage sclm = new SetClassLoaderMessage();
				sclm.unpickle(dis, loader);
				return sclm;
							   }
			case EXECUTE	 : {
				ExecuteMessage em = new ExecuteMessage();
				em.unpickle(dis, loader);
				return em;
							   }
			case DONE		 : {
				DoneMessage dm = new DoneMessage();
				dm.unpickle(dis, loader);
				return dm;
							   }
			case REMOTE_DEST : {
				RemoteOutputMessage rom = new RemoteOutputMessage();
				rom.unpickle(dis, loader);
				return rom;
							   }
			case ABORT		 : {
				AbortMessage abrt = new AbortMessage();
				abrt.unpickle(dis, loader);
				return abrt;
							   }
			case DO_STATUS	 : {
				EnableStatusMessage esm = new EnableStatusMessage();
				esm.unpickle(dis, loader);
				return esm;
							   }
			case UPDATE_STATUS : {
				StatusMessage smes = new StatusMessage();
				smes.unpickle(dis, loader);
				return smes;
							   }
			case OPEN_PORT : {
				OpenPortMessage opmess = new OpenPortMessage();
				opmess.unpickle(dis, loader);
				return opmess;
							   }
			case ACK :{
				AckMessage ackm = new AckMessage();
				ackm.unpickle(dis, loader);
				return ackm;
							  }
			case PAUSE : {
				PauseMessage pause = new PauseMessage();
				pause.unpickle(dis, loader);
				return pause;
			                }
			case CONTINUE : {
				ContinueMessage cont = new ContinueMessage();
				cont.unpickle(dis, loader);
				return cont;
			                }
			case RESOURCE : {
				CreateResourceMessage crmess = new CreateResourceMessage();
				crmess.unpickle(dis, loader);
				return crmess;
			                }
			case REQUEST_CHECKPOINT : {
				// This message's unpickle reads nothing, so id 14 consumes no bytes after the id.
				RequestCheckpointMessage reqc = new RequestCheckpointMessage();
				reqc.unpickle(dis, loader);
				return reqc;
			                }
			case CHECKPOINT : {
				CheckpointMessage checkp = new CheckpointMessage();
				checkp.unpickle(dis, loader);
				return checkp;
			                }
			case ACK_DONE : {
				AckDoneMessage adm = new AckDoneMessage();
				adm.unpickle(dis, loader);
				return adm;
			}

			case CLONE : {
				CloneMessage clone = new CloneMessage();
				clone.unpickle(dis, loader);
				return clone;
			}
			// No bytes are read here, so any body that follows an unknown id is still in the
			// stream. The caller receives null and must check for it.
			default:
			  System.out.println("RemoteProtocol : Unknown message:" + id);
			  return null;

		} // switch(id)
	} // getMessage()

} // RemoteProtocol
