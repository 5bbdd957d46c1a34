/*
 * Builds and shows the About window entirely in its constructor: a padded HTML label in the centre
 * and, below it, a Close button that disposes the window.
 */
package ncsa.d2k.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About window: shows itself when made.
 */
public class ApplicationInfoFrame extends JD2KFrame {

	public ApplicationInfoFrame() {
		super("About D2K");
		JLabel text = new JLabel("<html><h2>D2K Toolkit</h2>Data to Knowledge, version 3.0<p><p>"
				+ "Builds data-mining applications from modules, Java classes<br>"
				+ "wired into itineraries, and runs them here or partly on<br>"
				+ "remote D2K engines.</html>");
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(text, BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack sizes the window to the label and button first, because setLocationRelativeTo(null)
		// needs that final size to centre the window on the screen.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
