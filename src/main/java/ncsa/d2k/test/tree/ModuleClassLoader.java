package ncsa.d2k.test.tree;

import java.io.File;

import ncsa.d2k.classloader.ModulesClassLoader;

/**
 * A loader of the module classes under a folder.
 */
public class ModuleClassLoader extends ModulesClassLoader {

	public ModuleClassLoader(File root, ClassLoader parent) {
		super(root, parent);
	}
}
