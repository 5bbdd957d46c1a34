package ncsa.d2k;

import java.io.File;
import java.io.FileWriter;

import javax.tools.ToolProvider;

/**
 * Compiles module sources into a folder, so that their classes are found only
 * through a module class loader and not on the test classpath.
 */
public class TestModules {

	/** Compile a class from its source into the folder. */
	public static void compile(File dir, String className, String source) throws Exception {
		// Each call writes its source under a new temporary folder, with subfolders that follow
		// the package.
		File src = new File(System.getProperty("java.io.tmpdir"), "d2k-src-" + System.nanoTime()
				+ File.separator + className.replace('.', File.separatorChar) + ".java");
		src.getParentFile().mkdirs();
		FileWriter w = new FileWriter(src);
		w.write(source);
		w.close();
		dir.mkdirs();
		// The source is compiled against the test classpath so that modules can extend D2K
		// classes. A nonzero exit code means the compile failed.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
				"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), src.getPath());
		if (rc != 0)
			throw new Exception("Could not compile " + className);
	}
}
