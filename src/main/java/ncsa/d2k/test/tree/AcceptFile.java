package ncsa.d2k.test.tree;

import java.io.File;

/**
 * Chooses the files a FileTree shows.
 */
public interface AcceptFile {
	boolean acceptFile(File f);
}
