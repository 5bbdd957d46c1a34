package ncsa.d2k.core.agendalisteners;

import ncsa.d2k.core.modules.agenda.AgendaManager;

/**
 * Told when a run of an agenda ends or pauses.
 */
public interface AgendaListener {
	public void agendaDone(AgendaManager am);
	public void agendaPaused(AgendaManager am);
}
