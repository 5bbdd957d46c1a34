/*
 * Builds one property window per module. Each bean property that the module's class declares below
 * SystemModule, and that has a getter, a setter and a registered PropertyEditor, is shown as a
 * label and a text field holding its current value. Windows are cached by module, so a repeated
 * request reuses the window and only changes its title. OK converts each field's text through its
 * type's editor and calls the setter, in field order. It then marks the canvas changed and hides
 * the window.
 */
package ncsa.d2k.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;

/**
 * Edits the properties of a module: each bean property its class adds that
 * has a getter, a setter and a type edited as text.
 */
public class ModulePropertyFrame extends JD2KFrame implements ActionListener {

	/**
	 * Holds one window per module object; the synchronized factory keeps two callers from making
	 * two windows for the same module.
	 */
	private static HashMap frames = new HashMap();

	private SystemModule module;
	private MutableAgendaPanel panel;
	/**
	 * props and fields are parallel: entry i of one belongs to entry i of the other.
	 */
	private ArrayList props = new ArrayList();
	private ArrayList fields = new ArrayList();

	/** @return the property frame of the module, made the first time. */
	public static synchronized ModulePropertyFrame getModulePropertyFrame(String alias,
			SystemModule m, MutableAgendaPanel p) {
		ModulePropertyFrame f = (ModulePropertyFrame) frames.get(m);
		if (f == null) {
			f = new ModulePropertyFrame(m, p);
			frames.put(m, f);
		}
		f.setTitle(alias);
		return f;
	}

	private ModulePropertyFrame(SystemModule m, MutableAgendaPanel p) {
		module = m;
		panel = p;
		JPanel grid = new JPanel(new GridLayout(0, 2, 4, 4));
		try {
			// With SystemModule as the stop class, properties declared by SystemModule and its
			// superclasses are left out.
			PropertyDescriptor[] all = Introspector.getBeanInfo(m.getClass(), SystemModule.class)
					.getPropertyDescriptors();
			for (int i = 0; i < all.length; i++) {
				// Skipping properties that have no editor means the findEditor call in
				// actionPerformed finds one for every kept property.
				if (all[i].getWriteMethod() == null || all[i].getReadMethod() == null
						|| PropertyEditorManager.findEditor(all[i].getPropertyType()) == null)
					continue;
				JTextField f = new JTextField(String.valueOf(all[i].getReadMethod().invoke(m)), 12);
				grid.add(new JLabel(all[i].getDisplayName()));
				grid.add(f);
				props.add(all[i]);
				fields.add(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			D2KErrorHandler.showDialog(e, "Bad Property");
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		getContentPane().add(grid, "Center");
		getContentPane().add(ok, "South");
		pack();
	}

	/** Set the properties from the fields. */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < props.size(); i++) {
			PropertyDescriptor d = (PropertyDescriptor) props.get(i);
			String text = ((JTextField) fields.get(i)).getText();
			try {
				PropertyEditor ed = PropertyEditorManager.findEditor(d.getPropertyType());
				ed.setAsText(text);
				d.getWriteMethod().invoke(module, new Object[] {ed.getValue()});
			} catch (Exception ex) {
				// The first bad value stops the loop and leaves the window open, but setters for
				// earlier fields have already run. For example, a bad third field leaves the first
				// two applied, so the canvas is marked changed when i > 0.
				D2KErrorHandler.showDialog("\"" + text + "\" is not a valid " + d.getDisplayName() + ".",
						"Bad Property");
				if (i > 0)
					panel.setChanged();
				return;
			}
		}
		panel.setChanged();
		setVisible(false);
	}
}
