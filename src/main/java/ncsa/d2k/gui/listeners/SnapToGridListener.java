package ncsa.d2k.gui.listeners;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.event.MouseInputAdapter;

import ncsa.d2k.gui.canvas.MoveFunction;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;
import ncsa.d2k.preferences.UserPreferences;

/**
 * Moves modules with the mouse: the selection if the dragged module is in it,
 * else the dragged module; they snap to the grid when Snap to Grid is on.
 * The move can be undone.
 */
public class SnapToGridListener extends MouseInputAdapter {

	/** The spacing of the grid. */
	public static final int GRID = 20;

	private MutableAgendaPanel panel;
	private Point start;
	private Component[] comps;
	private Point[] from;
	private Point[] to;

	public SnapToGridListener(MutableAgendaPanel panel, Component pressed, Point start) {
		this.panel = panel;
		this.start = start;
		HashMap sel = panel.getSelection();
		comps = sel.containsKey(pressed) ? (Component[]) sel.values().toArray(new Component[0])
				: new Component[] {pressed};
		from = new Point[comps.length];
		to = new Point[comps.length];
		for (int i = 0; i < comps.length; i++)
			to[i] = from[i] = comps[i].getLocation();
	}

	/** Move the rectangle to the nearest grid point if Snap to Grid is on. */
	public static void updateToGrid(Rectangle r) {
		if (UserPreferences.thisPreference.getSnapGrid())
			r.setLocation(Math.round(r.x / (float) GRID) * GRID, Math.round(r.y / (float) GRID) * GRID);
	}

	public void mouseDragged(MouseEvent e) {
		for (int i = 0; i < comps.length; i++) {
			Rectangle r = new Rectangle(Math.max(0, from[i].x + e.getX() - start.x),
					Math.max(0, from[i].y + e.getY() - start.y), 0, 0);
			updateToGrid(r);
			to[i] = r.getLocation();
			comps[i].setLocation(to[i]);
		}
		panel.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		panel.detachListener(this);
		new MoveFunction(panel, comps, from, to).doit();
	}
}
