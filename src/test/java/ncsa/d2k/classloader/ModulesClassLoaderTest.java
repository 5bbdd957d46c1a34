/*
 * Builds a modules folder with a compiled module, a compiled plain class and a jar holding another
 * module. It then checks which classes a reloaded ModulesClassLoader enumerates, and that a class
 * compiled later is found only by a new loader.
 */
package ncsa.d2k.classloader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import ncsa.d2k.TestModules;
import ncsa.d2k.preferences.UserPreferences;

class ModulesClassLoaderTest {

	/**
	 * Java source for a ComputeModule subclass with no ports and an empty doit, enough for the
	 * loader to treat it as a module.
	 */
	static String module(String pkg, String name) {
		return "package " + pkg + ";\npublic class " + name + " extends ncsa.d2k.core.modules.ComputeModule {\n"
				+ "public String[] getInputTypes() { return new String[0]; }\n"
				+ "public String[] getOutputTypes() { return new String[0]; }\n"
				+ "public void doit() {}\n}\n";
	}

	/**
	 * Each enumerated class must be defined by the given loader itself, not by a parent, so a
	 * class found on the test classpath would fail here.
	 */
	static HashSet names(ModulesClassLoader l) {
		HashSet names = new HashSet();
		for (Iterator it = Collections.list(l.getAllClassesEnumeration()).iterator(); it.hasNext();) {
			Class c = (Class) it.next();
			assertSame(l, c.getClassLoader());
			names.add(c.getName());
		}
		return names;
	}

	@Test
	void findsModuleClassesInTheFolderAndItsJarsAndANewLoaderFindsLaterOnes() throws Exception {
		File modules = new File(UserPreferences.thisPreference.getModulesPath());
		// Deleting Later.class from an earlier run ensures the first loader cannot see it.
		new File(modules, "cl/folder/Later.class").delete();
		TestModules.compile(modules, "cl.folder.InFolder", module("cl.folder", "InFolder"));
		TestModules.compile(modules, "cl.folder.NotAModule", "package cl.folder; public class NotAModule {}");

		// InJar is compiled outside the modules folder and copied only into mods.jar, so the jar
		// is the sole place the loader can find it.
		File build = new File("target/cl-jar");
		TestModules.compile(build, "cl.jar.InJar", module("cl.jar", "InJar"));
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(modules, "mods.jar")));
		jar.putNextEntry(new ZipEntry("cl/jar/InJar.class"));
		FileInputStream in = new FileInputStream(new File(build, "cl/jar/InJar.class"));
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			jar.write(buf, 0, n);
		in.close();
		jar.close();

		// reload is expected to both return the new loader and store it in the static classLoader
		// field.
		ModulesClassLoader first = ModulesClassLoader.reload();
		assertSame(first, ModulesClassLoader.classLoader);
		HashSet names = names(first);
		assertTrue(names.contains("cl.folder.InFolder"));
		assertTrue(names.contains("cl.jar.InJar"));
		// NotAModule sits in the folder but extends no module class, so it must not be enumerated.
		assertFalse(names.contains("cl.folder.NotAModule"));
		assertThrows(ClassNotFoundException.class, () -> first.loadClass("cl.folder.Later"));

		// Once Later is compiled, a fresh reload must pick it up, while the first loader had
		// thrown ClassNotFoundException for it.
		TestModules.compile(modules, "cl.folder.Later", module("cl.folder", "Later"));
		assertTrue(names(ModulesClassLoader.reload()).contains("cl.folder.Later"));
	}
}
