/*
 * Each component it makes is an EditModuleComponent tied to the given panel, so dragging it
 * connects or moves modules.
 */
package ncsa.d2k.gui.modules;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;

/**
 * Makes the canvas components of modules.
 */
public class ModuleComponentFactory {

	public static ModuleComponent createComponent(SystemModule m, MutableAgendaPanel p) {
		ModuleComponent c = new EditModuleComponent(m);
		c.setAgendaPanel(p);
		return c;
	}
}
