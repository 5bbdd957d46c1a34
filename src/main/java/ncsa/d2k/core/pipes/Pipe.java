package ncsa.d2k.core.pipes;

import java.util.LinkedList;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;

/**
 * One connection from an output of a parent module to an input of a child
 * module. It queues the data pushed into it, first in, first out.
 */
public class Pipe {

	protected SystemModule source;
	protected int sourceIndex;
	protected SystemModule sink;
	protected int sinkIndex;
	private LinkedList data = new LinkedList();

	public Pipe(SystemModule source, int sourceIndex, SystemModule sink, int sinkIndex) {
		this.source = source;
		this.sourceIndex = sourceIndex;
		this.sink = sink;
		this.sinkIndex = sinkIndex;
	}

	/** Queue a datum and tell the agenda the sink may be ready. */
	public void push(Object datum) {
		synchronized (this) {
			data.addLast(datum);
		}
		AgendaManager am = sink == null ? null : sink.getAgendaManager();
		if (am != null)
			am.schedule(sink);
	}

	/** @return the oldest datum, or null if there is none. */
	public synchronized Object pull() {
		return data.isEmpty() ? null : data.removeFirst();
	}

	public synchronized boolean hasData() {
		return !data.isEmpty();
	}

	public SystemModule getSource() {
		return source;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public SystemModule getSink() {
		return sink;
	}

	public int getSinkIndex() {
		return sinkIndex;
	}
}
