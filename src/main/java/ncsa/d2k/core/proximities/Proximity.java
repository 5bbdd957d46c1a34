package ncsa.d2k.core.proximities;

import java.io.Serializable;
import java.util.HashMap;

import ncsa.d2k.core.modules.agenda.AgendaManager;

/**
 * A place, other than the local agenda, where some modules of an itinerary run.
 * The agenda does not fire the modules assigned to a proximity: it calls
 * <code>connect()</code>, <code>deploy()</code> and <code>execute()</code>,
 * waits until the proximity is idle, then calls <code>completed()</code>.
 */
public abstract class Proximity implements Serializable {

	/** The agenda the modules belong to. */
	protected transient AgendaManager agendaManager;

	/** The aliases of the modules assigned here, keyed by alias. */
	private HashMap moduleNames = new HashMap();

	public Proximity(AgendaManager am) {
		agendaManager = am;
	}

	public void setAgendaManager(AgendaManager am) {
		agendaManager = am;
	}

	/** @return a map whose values are the aliases of the modules assigned here. */
	public HashMap getModuleNames() {
		return moduleNames;
	}

	public boolean hasModule(String alias) {
		return moduleNames.containsKey(alias);
	}

	public void addModule(String alias) {
		moduleNames.put(alias, alias);
	}

	public void removeModule(String alias) {
		moduleNames.remove(alias);
	}

	public abstract void connect() throws Exception;
	public abstract void deploy() throws Exception;
	public abstract void execute() throws Exception;
	public abstract void completed();
	public abstract void abort();
	public abstract void pause();
	public abstract void unpause();
	public abstract void addResource(String name, Object data);
	public abstract void requestCheckpoint();
	public abstract boolean isIdle();
	protected abstract void compilePerformanceStatistics();
}
