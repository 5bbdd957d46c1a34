package ncsa.d2k;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.gui.app.ActionableFrame;

/**
 * Starts the D2K toolkit: installs updates of the bundled modules,
 * itineraries and data, then opens the main window on an empty itinerary.
 */
public class D2K {

	public static void main(String[] args) {
		new UpdateCheck().checkForUpdate();
		new ActionableFrame(new AgendaManager(ModulesClassLoader.classLoader)) {
		}.setVisible(true);
	}
}
