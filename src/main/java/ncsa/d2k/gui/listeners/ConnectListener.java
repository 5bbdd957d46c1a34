package ncsa.d2k.gui.listeners;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;
import ncsa.d2k.gui.modules.EditModuleComponent;

/**
 * Draws a connection from an output port to the mouse; on release the canvas
 * connects it to the input port there, the way the current tool says.
 */
public class ConnectListener extends MouseInputAdapter {

	private MutableAgendaPanel panel;
	private EditModuleComponent from;
	private int output;

	public ConnectListener(MutableAgendaPanel panel, EditModuleComponent from, int output) {
		this.panel = panel;
		this.from = from;
		this.output = output;
	}

	public void mouseDragged(MouseEvent e) {
		panel.dragLine = new java.awt.Point[] {from.portCenter(false, output), e.getPoint()};
		panel.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		panel.detachListener(this);
		panel.dragLine = null;
		try {
			panel.connect(from, output, panel.findComponentAt(e.getPoint()), panel.getCurrentToolID());
		} catch (Exception ex) {
			D2KErrorHandler.showDialog(ex.getMessage(), "Could Not Connect");
		}
		panel.repaint();
	}
}
