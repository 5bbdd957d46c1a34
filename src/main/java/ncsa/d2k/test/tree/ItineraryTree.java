/*
 * Builds and refreshes a file tree showing only folders and files whose names end in .itn or .zip,
 * using one shared filter for loading and reloading.
 */
package ncsa.d2k.test.tree;

import java.io.File;

/**
 * The itinerary files (.itn, .zip) under a folder.
 */
public class ItineraryTree extends FileTree {

	private static final AcceptFile ACCEPT = new AcceptFile() {
		public boolean acceptFile(File f) {
			String nm = f.getName();
			// The match is case-sensitive, so a name ending in .ZIP is left out.
			return nm.endsWith(".itn") || nm.endsWith(".zip");
		}
	};

	private ItineraryTree(SortedTreeModel mdl, File rootDir) {
		super(mdl);
		rootDirectory = rootDir;
	}

	public static SortedTree load(File rootDir) {
		return new ItineraryTree(FileTree.load(rootDir, ACCEPT), rootDir);
	}

	public void reload() {
		reload(ACCEPT);
	}
}
