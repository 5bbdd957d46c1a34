package ncsa.d2k.core.proximities.remote;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.d2k.core.proximities.remote.datapassing.DataPassingHandler;

/**
	A pipe from an output of a module to an input of a module on another
	machine: what is pushed into it is sent there through a DataPassingHandler.
  */
public class RemoteOutputPipe extends Pipe {

	DataPassingHandler handler;
	String dest;

	/**
		@param dph the data connection to the other machine
		@param dest the input there, "alias:input"
	  */
	public RemoteOutputPipe(DataPassingHandler dph, String dest, SystemModule source, int sourceIndex,
			int sinkIndex) {
		super(source, sourceIndex, null, sinkIndex);
		handler = dph;
		this.dest = dest;
	}

	/** Send the datum to the input on the other machine. */
	public void push(Object datum) {
		try {
			handler.send(dest, datum);
		} catch (Exception e) {
			throw new RuntimeException("Could not send data to " + dest, e);
		}
	}
}
