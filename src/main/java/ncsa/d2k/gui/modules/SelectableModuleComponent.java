package ncsa.d2k.gui.modules;

import java.awt.Color;
import java.awt.Graphics;

import ncsa.d2k.core.modules.SystemModule;

/**
 * A module component that can be selected; a selected one has a blue frame.
 */
public class SelectableModuleComponent extends TitledModuleComponent {

	private boolean selected;

	public SelectableModuleComponent(SystemModule m) {
		super(m);
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean b) {
		selected = b;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (selected) {
			g.setColor(Color.blue);
			g.drawRect(PORT / 2, 0, getWidth() - PORT - 1, getHeight() - 1);
			g.drawRect(PORT / 2 + 1, 1, getWidth() - PORT - 3, getHeight() - 3);
		}
	}
}
