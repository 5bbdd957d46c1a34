package ncsa.d2k.gui.modules;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import ncsa.d2k.core.modules.SystemModule;

/**
 * A module component showing its alias as its title; the title can be edited
 * in place.
 */
public class TitledModuleComponent extends ModuleComponent {

	private String title;
	private JTextField edit;

	public TitledModuleComponent(SystemModule m) {
		super(m);
		title = m.getAlias();
	}

	public void setTitle(String t) {
		title = t;
		repaint();
	}

	/** Show a field to edit the title; Enter ends the edit. */
	public void startEditLabel() {
		edit = new JTextField(title);
		edit.setBounds(PORT / 2, 0, getWidth() - PORT, TOP);
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.setTitleEditComponent(null);
			}
		});
		add(edit);
		edit.selectAll();
		edit.requestFocus();
	}

	public String getEditedLabel() {
		return edit.getText().trim();
	}

	/** End the edit; the new title was set with setTitle. */
	public void acceptEditLabel() {
		removeEditLabel();
	}

	public void removeEditLabel() {
		remove(edit);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.black);
		g.drawString(title, PORT / 2 + 4, TOP - 5);
	}
}
