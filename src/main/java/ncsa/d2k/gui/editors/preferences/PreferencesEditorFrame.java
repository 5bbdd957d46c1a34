/*
 * Shows one text field per preference folder and one check box per flag, filled from the shared
 * UserPreferences when the frame is built. Save compares each folder field with the value read at
 * construction and writes only the ones that changed, while all four flags are written every time.
 * Both buttons then dispose the frame.
 */
package ncsa.d2k.gui.editors.preferences;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.preferences.UserPreferences;

/**
 * Edits the user's preferences: the folders D2K uses and its flags.
 * Save writes them, Cancel leaves them as they were.
 */
public class PreferencesEditorFrame extends JD2KFrame implements ActionListener {

	/**
	 * Index i of PATHS must match index i of old, paths and the setter order in actionPerformed;
	 * FLAGS likewise matches flags and its setters.
	 */
	private static final String[] PATHS = {"Modules", "Itineraries", "Models", "Visualizations", "Data", "Source"};
	private static final String[] FLAGS = {"Headless", "Show run statistics", "Snap to grid", "Show grid"};

	private UserPreferences prefs = UserPreferences.thisPreference;
	/**
	 * Snapshot taken at construction for changed to compare against, so a folder still showing its
	 * default is not written and stays unset in the file.
	 */
	private String[] old = {prefs.getModulesPath(), prefs.getItineraryPath(), prefs.getModelPath(),
			prefs.getVisPath(), prefs.getDataPath(), prefs.getSourcePath()};
	JTextField[] paths = new JTextField[PATHS.length];
	JCheckBox[] flags = {new JCheckBox(FLAGS[0], prefs.getHeadless()), new JCheckBox(FLAGS[1], prefs.getShowRunstats()),
			new JCheckBox(FLAGS[2], prefs.getSnapGrid()), new JCheckBox(FLAGS[3], prefs.getShowGrid())};
	JButton save = new JButton("Save");

	public PreferencesEditorFrame(String title) {
		super(title);
		JPanel labels = new JPanel(new GridLayout(0, 1, 4, 4));
		JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
		for (int i = 0; i < PATHS.length; i++) {
			labels.add(new JLabel(PATHS[i] + " folder "));
			fields.add(paths[i] = new JTextField(old[i], 30));
		}
		JPanel form = new JPanel(new BorderLayout());
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);
		JPanel checks = new JPanel();
		for (int i = 0; i < flags.length; i++)
			checks.add(flags[i]);
		form.add(checks, BorderLayout.SOUTH);
		getContentPane().add(form, BorderLayout.CENTER);
		JButton cancel = new JButton("Cancel");
		save.addActionListener(this);
		cancel.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(save);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** Save or Cancel: Save writes the changed preferences; both close. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == save) {
			if (changed(0)) prefs.setModulesPath(paths[0].getText());
			if (changed(1)) prefs.setItineraryPath(paths[1].getText());
			if (changed(2)) prefs.setModelPath(paths[2].getText());
			if (changed(3)) prefs.setVisPath(paths[3].getText());
			if (changed(4)) prefs.setDataPath(paths[4].getText());
			if (changed(5)) prefs.setSourcePath(paths[5].getText());
			// Each flag setter stores the whole properties file, so one Save writes the file at
			// least four times.
			prefs.setHeadless(flags[0].isSelected());
			prefs.setShowRunstats(flags[1].isSelected());
			prefs.setSnapGrid(flags[2].isSelected());
			prefs.setShowGrid(flags[3].isSelected());
		}
		dispose();
	}

	private boolean changed(int i) {
		// Exact string comparison: added spaces count as a change and are saved as typed.
		return !paths[i].getText().equals(old[i]);
	}
}
