package ncsa.d2k.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.preferences.UserPreferences;

/**
 * Loads module classes from the modules path: a folder of class files, and
 * any jar or zip file in that folder. Module classes added after a loader was
 * made are found by a new loader, made with <code>reload()</code>.
 */
public class ModulesClassLoader extends URLClassLoader {

	/** The loader of the modules path in use. */
	public static ModulesClassLoader classLoader = reload();

	private File root;

	public ModulesClassLoader(File root, ClassLoader parent) {
		super(urls(root), parent);
		this.root = root;
	}

	/** Make a new loader over the modules path and make it the one in use. */
	public static ModulesClassLoader reload() {
		classLoader = new ModulesClassLoader(
				new File(UserPreferences.thisPreference.getModulesPath()),
				ModulesClassLoader.class.getClassLoader());
		return classLoader;
	}

	private static URL[] urls(File root) {
		ArrayList urls = new ArrayList();
		try {
			urls.add(root.toURI().toURL());
			File[] files = root.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (isArchive(files[i].getName()))
					urls.add(files[i].toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}

	private static boolean isArchive(String name) {
		return name.endsWith(".jar") || name.endsWith(".zip");
	}

	/**
	 * @return every SystemModule class in the folder and its archives.
	 */
	public Enumeration getAllClassesEnumeration() {
		ArrayList names = new ArrayList();
		addClassNames(root, "", names);
		File[] files = root.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!isArchive(files[i].getName()))
				continue;
			try {
				ZipFile zip = new ZipFile(files[i]);
				try {
					for (Enumeration e = zip.entries(); e.hasMoreElements();) {
						String name = ((ZipEntry) e.nextElement()).getName();
						if (name.endsWith(".class"))
							names.add(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				} finally {
					zip.close();
				}
			} catch (Exception e) {
				System.out.println("Could not read " + files[i] + ": " + e);
			}
		}
		ArrayList classes = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			try {
				Class c = loadClass((String) names.get(i));
				if (SystemModule.class.isAssignableFrom(c))
					classes.add(c);
			} catch (Throwable t) {
				// not a loadable class: skip it
			}
		}
		return Collections.enumeration(classes);
	}

	private void addClassNames(File dir, String pkg, ArrayList names) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isDirectory())
				addClassNames(files[i], pkg + name + ".", names);
			else if (name.endsWith(".class"))
				names.add(pkg + name.substring(0, name.length() - 6));
		}
	}
}
