package ncsa.d2k.gui.app;

import java.awt.event.WindowEvent;

import ncsa.d2k.core.modules.agenda.ItineraryModule;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;

/**
 * A window editing the itinerary nested in an itinerary module.
 */
public class NestedItnEditorFrame extends ActionableFrame {

	private ItineraryModule module;
	private MutableAgendaPanel parent;

	/**
	 * @param im the itinerary module
	 * @param parent the canvas the module is on
	 */
	public NestedItnEditorFrame(ItineraryModule im, MutableAgendaPanel parent) {
		super(im, im.getNestedAgenda());
		module = im;
		this.parent = parent;
	}

	public void windowClosed(WindowEvent e) {
		super.windowClosed(e);
		parent.removeNestedItnFrame(module);
		parent.setChanged();
	}
}
