/*
 * Records a move of canvas components as parallel arrays of old and new locations; undo and redo
 * set each component to one or the other through the panel.
 */
package ncsa.d2k.gui.canvas;

import java.awt.Component;
import java.awt.Point;

import ncsa.gui.undoable.Function;

/**
 * Moves module components; undoable.
 */
public class MoveFunction extends Function {

	private ModuleManagerPanel panel;
	private Component[] comps;
	private Point[] from;
	private Point[] to;

	/**
	 * from and to must hold at least comps.length points, matched to comps by index; the arrays
	 * are stored as given, not copied.
	 */
	public MoveFunction(ModuleManagerPanel panel, Component[] comps, Point[] from, Point[] to) {
		super(panel.gui.getUndoableActionManager());
		this.panel = panel;
		this.comps = comps;
		this.from = from;
		this.to = to;
	}

	public void doit() {
		redo();
		super.doit();
	}

	public void undo() {
		for (int i = 0; i < comps.length; i++)
			panel.moveComponent(comps[i], from[i]);
	}

	public void redo() {
		for (int i = 0; i < comps.length; i++)
			panel.moveComponent(comps[i], to[i]);
	}
}
