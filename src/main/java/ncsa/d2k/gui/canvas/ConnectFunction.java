package ncsa.d2k.gui.canvas;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.gui.undoable.AggregateFunction;
import ncsa.gui.undoable.Function;

/**
 * A change of the connections, done in steps: connections made or removed,
 * and fan modules added. It is undone and redone as one.
 */
public class ConnectFunction extends AggregateFunction {

	private ModuleManagerPanel panel;

	public ConnectFunction(ModuleManagerPanel panel) {
		super(panel.gui.getUndoableActionManager());
		this.panel = panel;
	}

	/** Do a step and keep it. */
	void add(Function f) {
		f.redo();
		ops.add(f);
	}

	/**
	 * Connect (on) or disconnect output o of p and input i of c, as a step.
	 * @throws Exception if the connection can not be made
	 */
	void link(final boolean on, final SystemModule p, final int o, final SystemModule c,
			final int i) throws Exception {
		set(on, p, o, c, i);
		ops.add(new Function() {
			public void undo() {
				redo(!on);
			}

			public void redo() {
				redo(on);
			}

			void redo(boolean b) {
				try {
					set(b, p, o, c, i);
				} catch (Exception e) {
				}
			}
		});
	}

	private void set(boolean on, SystemModule p, int o, SystemModule c, int i) throws Exception {
		if (on)
			panel.getAgendaManager().connect(p, o, c, i);
		else
			panel.getAgendaManager().disconnect(p, o);
		panel.setChanged();
		panel.repaint();
	}
}
