package ncsa.d2k.gui.canvas;

import ncsa.d2k.gui.modules.EditModuleComponent;
import ncsa.gui.undoable.Function;
import ncsa.gui.undoable.UndoableActionManager;

/**
 * Adds a module to the itinerary and its component to the canvas; undoable.
 */
public class AddNodeFunction extends Function {

	private EditModuleComponent comp;
	private MutableAgendaPanel panel;

	public AddNodeFunction(UndoableActionManager manager, EditModuleComponent comp,
			MutableAgendaPanel panel) {
		super(manager);
		this.comp = comp;
		this.panel = panel;
	}

	public void doit() {
		redo();
		super.doit();
	}

	public void undo() {
		panel.removeModuleComponent(comp);
	}

	public void redo() {
		panel.addModuleComponent(comp);
	}
}
