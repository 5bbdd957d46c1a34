package ncsa.d2k.util;

import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.net.URL;

import ncsa.d2k.preferences.UserPreferences;

/**
 * Small helpers used across the D2K user interface.
 */
public class Utilities {

	private static Point lastWindow = new Point(0, 0);

	/** @return the image stored as the given resource, or null if there is none. */
	public static Image getImageFromKey(String resource) {
		URL url = Utilities.class.getResource(resource);
		return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	/** @return the source file of a module class, under the source path. */
	public static String getSourceFilename(Class c) {
		return UserPreferences.thisPreference.getSourcePath() + File.separator
				+ c.getName().replace('.', File.separatorChar) + ".java";
	}

	/** Place a window a step down and right of the last one placed. */
	public static synchronized void staggerWindow(Window w) {
		lastWindow.translate(30, 30);
		if (lastWindow.y > 300)
			lastWindow.setLocation(0, 0);
		w.setLocation(lastWindow);
	}
}
