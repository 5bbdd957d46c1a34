/*
 * Keeps the canvas selection in a map whose emptiness sets the enabled state, and deletes the
 * selected components as one undoable step. It first collects every pipe touching the selected
 * modules, so undo can add the components back and then reconnect those pipes. Redo deletes the
 * same components again.
 */
package ncsa.d2k.gui.canvas;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.d2k.gui.modules.EditModuleComponent;
import ncsa.gui.undoable.AbstractUndoableAction;

/**
 * Holds the selection of the canvas and deletes the selected modules with
 * their connections; undoable. It is enabled while something is selected.
 */
public class DeleteNodesAction extends AbstractUndoableAction {

	private MutableAgendaPanel panel;
	private HashMap selection = new HashMap();

	public DeleteNodesAction(MutableAgendaPanel panel) {
		super("Delete");
		this.panel = panel;
		setEnabled(false);
	}

	public HashMap getSelection() {
		return selection;
	}

	public void put(Object key, Object comp) {
		selection.put(key, comp);
		setEnabled(true);
	}

	public void remove(Object key) {
		selection.remove(key);
		setEnabled(!selection.isEmpty());
	}

	public void removeAll() {
		selection.clear();
		setEnabled(false);
	}

	public Collection values() {
		return selection.values();
	}

	public void actionPerformed(ActionEvent e) {
		if (selection.isEmpty())
			return;
		Object[] comps = selection.values().toArray();
		// Each pipe is its own key, so a pipe between two selected modules, seen as one module's
		// output and the other's input, is stored once.
		HashMap pipes = new HashMap();
		for (int i = 0; i < comps.length; i++) {
			SystemModule m = ((EditModuleComponent) comps[i]).getModule();
			Pipe[][] ps = {m.getInputPipes(), m.getOutputPipes()};
			for (int j = 0; j < 2; j++)
				for (int k = 0; k < ps[j].length; k++)
					if (ps[j][k] != null)
						pipes.put(ps[j][k], ps[j][k]);
		}
		panel.unselectAll();
		delete(comps);
		// The recorded step is a pair of arrays: the deleted components, then the pipes to
		// restore.
		addAction(new Object[][] {comps, pipes.values().toArray()});
		super.actionPerformed(e);
	}

	private void delete(Object[] comps) {
		for (int i = 0; i < comps.length; i++)
			panel.removeModuleComponent((EditModuleComponent) comps[i]);
	}

	/** Put the modules back with their connections. */
	public void undo() {
		Object[][] step = (Object[][]) getUndo();
		for (int i = 0; i < step[0].length; i++)
			panel.addModuleComponent((EditModuleComponent) step[0][i]);
		// The modules go back before the pipes because each connect needs both ends in the
		// itinerary; a connection that fails is skipped.
		for (int i = 0; i < step[1].length; i++) {
			Pipe p = (Pipe) step[1][i];
			try {
				panel.getAgendaManager().connect(p.getSource(), p.getSourceIndex(), p.getSink(),
						p.getSinkIndex());
			} catch (Exception e) {
			}
		}
		panel.repaint();
	}

	public void redo() {
		delete(((Object[][]) getRedo())[0]);
	}
}
