package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ncsa.d2k.core.ModuleStates;
import ncsa.util.LoaderObjectInputStream;
import ncsa.util.messages.Message;

/**
 * Snapshot of the remote agenda's state, sent with the UPDATE_STATUS id: module states, data
 * statistics, outputs, idle and paused flags, counters, time and cycles.
 */
public class StatusMessage
implements Message {

	// implements Message
	public int getId() {
		return RemoteProtocol.UPDATE_STATUS;
	}

	/** return the remote modules status information (moduleName, status).
	  */
	public ModuleStates[] getStatusList() {
		return update;
	}

	/** return the remote modules data statistics (moduleName+portNumber, statistic name-value pair).
	  */
	public HashMap getDataStats() {
		return dataStats;
	}


	/** return remote agenda output information (moduleName+portNumber, output arraylist).
	  */
	public ArrayList getOutputs() {
		return accum;
	}

	/** return the remote agenda idle status.
	  */
	public boolean getIdle() {
		return idle;
	}

	/** return the remote agenda paused status.
	  */
	public boolean getPaused() {
		return paused;
	}

	/** return the remote agenda NumWaiting status.
	  */
	public int getNumWaiting() {
		return numWaiting;
	}

	/** return the remote agenda numIdle status.
	  */
	public int getNumIdle() {
		return numIdle;
	}


	/** return the remote agenda time status.
	  */
	public long getTime() {
		return time;
	}

	/** return the remote agenda cycles status.
	  */
	public long getCycles() {
		return cycles;
	}

	/** set the remote modules status information (moduleName, status).
	  */
	public void setStatusList(ModuleStates[] updt) {
		update = updt;
	}

	/** set the remote modules data statistics (moduleName+portNumber, statistic name-value pair).
	  */
	public void setDataStats(HashMap updt) {
		dataStats = updt;
	}


	/** set remote agenda output information (moduleName+portNumber, output arraylist).
	  */
	public void setOutputs(ArrayList al) {
		accum = al;
	}

	/** set the remote agenda idle status.
	  */
	public void setIdle(boolean idl) {
		idle = idl;
	}

	/** set the remote agenda paused status.
	  */
	public void setPaused(boolean p) {
		paused = p;
	}

	/** set the remote agenda NumWaiting status.
	  */
	public void setNumWaiting(int n) {
		numWaiting = n;
	}

	/** set the remote agenda numIdle status.
	  */
	public void setNumIdle(int n) {
		numIdle = n;
	}


	/** set the remote agenda time status.
	  */
	public void setTime(long n) {
		time = n;
	}

	/** set the remote agenda cycles status.
	  */
	public void setCycles(long n) {
		cycles = n;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		// Each object gets its own ObjectOutputStream, and so its own stream header, so unpickle
		// must open a new object stream for each one in this same order. The primitive fields
		// follow in a fixed order: two booleans, two ints, two longs.
		new ObjectOutputStream(dos).writeObject(update);
		new ObjectOutputStream(dos).writeObject(dataStats);
		new ObjectOutputStream(dos).writeObject(accum);
		dos.writeBoolean(idle);
		dos.writeBoolean(paused);
		dos.writeInt(numWaiting);
		dos.writeInt(numIdle);
		dos.writeLong(time);
		dos.writeLong(cycles);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		// The given loader lets the deserialized objects resolve classes that are not on the
		// default class path.
		update = (ModuleStates[]) new LoaderObjectInputStream(dis, l, true).readObject();
		dataStats = (HashMap) new LoaderObjectInputStream(dis, l, true).readObject();
		accum = (ArrayList) new LoaderObjectInputStream(dis, l, true).readObject();
		// These reads must match the order of the writes in pickle exactly; any change to one side
		// shifts every later field.
		idle = dis.readBoolean();
		paused = dis.readBoolean();
		numWaiting = dis.readInt();
		numIdle = dis.readInt();
		time = dis.readLong();
		cycles = dis.readLong();
	}

	ModuleStates[] update;
	HashMap dataStats;
	ArrayList accum;
	boolean idle;
	boolean paused;
	int numWaiting;
	int numIdle;
	long time;
	long cycles;
}
