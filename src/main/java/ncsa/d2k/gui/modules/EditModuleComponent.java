package ncsa.d2k.gui.modules;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.gui.listeners.ConnectListener;
import ncsa.d2k.gui.listeners.Provider;
import ncsa.d2k.gui.listeners.SnapToGridListener;

/**
 * The module component of the canvas: dragging it from an output port draws a
 * connection, dragging it from elsewhere moves it.
 */
public class EditModuleComponent extends SelectableModuleComponent implements Provider {

	public EditModuleComponent(SystemModule m) {
		super(m);
	}

	public MouseListener getMouseListener(MouseEvent e, Point pressed) {
		Component c = panel.findComponentAt(pressed);
		if (c instanceof Port && !((Port) c).input)
			return new ConnectListener(panel, this, ((Port) c).index);
		return new SnapToGridListener(panel, this, pressed);
	}
}
