package ncsa.d2k.gui.modules;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;

/**
 * A module on the canvas: a box with its input ports on the left edge and its
 * output ports on the right edge. It listens to no mouse events; the canvas
 * gets them all.
 */
public class ModuleComponent extends JComponent {

	/** The height of the title strip. */
	public static final int TOP = 18;
	static final int BOX = 110, PORT = 8, STEP = 14;

	protected SystemModule module;
	protected MutableAgendaPanel panel;

	public ModuleComponent(SystemModule m) {
		module = m;
		String[] in = m.getInputTypes();
		String[] out = m.getOutputTypes();
		for (int i = 0; i < in.length; i++)
			add(new Port(true, i, in[i]));
		for (int i = 0; i < out.length; i++)
			add(new Port(false, i, out[i]));
		setSize(new Dimension(BOX, TOP + 10 + STEP * Math.max(1, Math.max(in.length, out.length))));
	}

	public Dimension getPreferredSize() {
		return getSize();
	}

	public SystemModule getModule() {
		return module;
	}

	public void setAgendaPanel(MutableAgendaPanel p) {
		panel = p;
	}

	/** @return the centre of a port, in the coordinates of the canvas. */
	public Point portCenter(boolean input, int index) {
		return new Point(getX() + (input ? PORT / 2 : BOX - PORT / 2),
				getY() + TOP + 6 + STEP * index + PORT / 2);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(new Color(0xeeeeff));
		g.fillRect(PORT / 2, 0, getWidth() - PORT, getHeight() - 1);
		g.setColor(Color.gray);
		g.drawRect(PORT / 2, 0, getWidth() - PORT - 1, getHeight() - 1);
		g.drawLine(PORT / 2, TOP, getWidth() - PORT / 2, TOP);
	}

	/**
	 * Light up the output port the mouse is over.
	 * @param comp the component under the mouse
	 * @param current the port lit now, or null
	 * @return the port lit now, or null
	 */
	public static Component mouseOverOutputPort(Component comp, Component current) {
		if (comp == current)
			return current;
		if (current != null) {
			((Port) current).lit = false;
			current.repaint();
		}
		if (!(comp instanceof Port) || ((Port) comp).input)
			return null;
		((Port) comp).lit = true;
		comp.repaint();
		return comp;
	}

	/** @return the colour of the ports of a type. */
	public static Color colorOf(String type) {
		return Color.getHSBColor(Math.floorMod(type.hashCode(), 360) / 360f, 0.6f, 1f);
	}

	/** A port: a small square in the colour of its type. */
	public static class Port extends JComponent {

		public final boolean input;
		public final int index;
		private String type;
		boolean lit;

		Port(boolean input, int index, String type) {
			this.input = input;
			this.index = index;
			this.type = type;
			setBounds(input ? 0 : BOX - PORT, TOP + 6 + STEP * index, PORT, PORT);
		}

		protected void paintComponent(Graphics g) {
			g.setColor(lit ? Color.black : colorOf(type));
			g.fillRect(0, 0, PORT, PORT);
			g.setColor(Color.darkGray);
			g.drawRect(0, 0, PORT - 1, PORT - 1);
		}
	}
}
