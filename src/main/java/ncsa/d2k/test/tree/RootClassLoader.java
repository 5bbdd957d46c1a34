package ncsa.d2k.test.tree;

import java.io.File;

import ncsa.d2k.preferences.UserPreferences;

/**
 * Holds the loader of the module classes.
 */
public class RootClassLoader {

	public static ClassLoader classLoader;

	/** Make a new loader over the modules path. */
	public static void initialize() {
		classLoader = new ModuleClassLoader(
			new File(UserPreferences.thisPreference.getModulesPath()),
			RootClassLoader.class.getClassLoader());
	}
}
