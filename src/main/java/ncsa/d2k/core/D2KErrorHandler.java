package ncsa.d2k.core;

import javax.swing.JOptionPane;

import ncsa.d2k.preferences.UserPreferences;

/**
 * Shows error messages to the user: a modal message, or a printed line when
 * D2K runs headless.
 */
public class D2KErrorHandler {

	public static void showDialog(String message, String title) {
		if (UserPreferences.thisPreference.getHeadless())
			System.err.println(title + ": " + message);
		else
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showDialog(Exception e, String title) {
		showDialog(e.getMessage() == null ? e.toString() : e.getMessage(), title);
	}
}
