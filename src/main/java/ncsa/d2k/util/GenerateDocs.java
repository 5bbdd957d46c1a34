/*
 * Writes one HTML page for each concrete module class that a modules class loader finds, then an
 * index page linking to them, into a docs folder. Each page goes through write, which wraps a body
 * in a titled page. The list method turns the input or output type names into an ordered list.
 */
package ncsa.d2k.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Enumeration;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.preferences.UserPreferences;

/**
 * Publishes the modules: writes a page for each module class of a modules
 * class loader (its info, input and output types) and an index page linking
 * them, into the <code>docs</code> folder of the D2K home.
 */
public class GenerateDocs {

	public GenerateDocs(ClassLoader loader) throws Exception {
		// The docs folder sits beside the modules folder: a modules path of /d2k/modules gives
		// /d2k/docs.
		File dir = new File(new File(UserPreferences.thisPreference.getModulesPath()).getParentFile(), "docs");
		dir.mkdirs();
		StringBuffer index = new StringBuffer("<ul>\n");
		Enumeration e = ((ModulesClassLoader) loader).getAllClassesEnumeration();
		while (e.hasMoreElements()) {
			Class c = (Class) e.nextElement();
			if (Modifier.isAbstract(c.getModifiers()))
				continue;
			// A class that is not a SystemModule, or has no usable no-argument constructor, throws
			// here and stops the run before index.html is written.
			SystemModule m = (SystemModule) c.newInstance();
			String name = c.getName();
			write(new File(dir, name + ".html"), name, m.getModuleInfo()
					+ "\n<h2>Inputs</h2>\n" + list(m.getInputTypes())
					+ "<h2>Outputs</h2>\n" + list(m.getOutputTypes()));
			index.append("<li><a href=\"" + name + ".html\">" + name + "</a>\n");
		}
		write(new File(dir, "index.html"), "D2K Modules", index + "</ul>");
		System.out.println("Module pages written to " + dir);
	}

	private static String list(String[] types) {
		StringBuffer s = new StringBuffer("<ol>\n");
		for (int i = 0; i < types.length; i++)
			s.append("<li>" + types[i] + "\n");
		return s + "</ol>\n";
	}

	private static void write(File f, String title, String body) throws IOException {
		FileWriter w = new FileWriter(f);
		try {
			w.write("<html><head><title>" + title + "</title></head><body>\n<h1>"
					+ title + "</h1>\n" + body + "\n</body></html>\n");
		} finally {
			w.close();
		}
	}
}
