/*
 * Tracks one drag from a fixed start, giving the panel the rectangle spanning start and mouse,
 * then clears it and detaches on release.
 */
package ncsa.d2k.gui.listeners;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import ncsa.d2k.gui.canvas.MutableAgendaPanel;

/**
 * Selects the modules inside the area dragged on the canvas.
 */
public class AreaSelectListener extends MouseInputAdapter {

	private MutableAgendaPanel panel;
	private Point start;

	public AreaSelectListener(MutableAgendaPanel panel, Point start) {
		this.panel = panel;
		this.start = start;
	}

	public void mouseDragged(MouseEvent e) {
		// A Rectangle built from a Point has zero size; add grows it to span both points in any
		// drag direction.
		Rectangle r = new Rectangle(start);
		r.add(e.getPoint());
		panel.setAreaSelection(r);
	}

	public void mouseReleased(MouseEvent e) {
		panel.setAreaSelection(null);
		panel.detachListener(this);
	}
}
