package ncsa.d2k.test.tree;

import java.io.File;

/**
 * A tree of the folders and accepted files under a root folder.
 */
public class FileTree extends SortedTree {

	/** The folder shown. */
	protected File rootDirectory;

	public FileTree(SortedTreeModel mdl) {
		super(mdl);
	}

	public static SortedTreeModel load(File root, AcceptFile accept) {
		SortedTreeModel mdl = new SortedTreeModel();
		mdl.setAsksAllowsChildren(true);
		add((SortedTreeNode)mdl.getRoot(), root, accept, mdl);
		return mdl;
	}

	/** Show what is now under the root folder. */
	public void reload(AcceptFile accept) {
		SortedTreeModel mdl = (SortedTreeModel)getModel();
		invalidateAllNodes();
		((SortedTreeNode)mdl.getRoot()).setIsValid(true);
		add((SortedTreeNode)mdl.getRoot(), rootDirectory, accept, mdl);
		removeInvalidNodes();
	}

	private static void add(SortedTreeNode node, File dir,
			AcceptFile accept, SortedTreeModel mdl) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory() || accept.acceptFile(files[i])) {
				SortedTreeNode child = findNode(node, files[i], mdl);
				child.setIsValid(true);
				add(child, files[i], accept, mdl);
			}
		}
	}

	/**
	 * A node holding a file, shown and sorted by the file name; a folder
	 * allows children.
	 */
	static class FileNode extends SortedTreeNode {

		FileNode(File f) {
			super(f, f.isDirectory());
		}

		public String toString() {
			return ((File)getUserObject()).getName();
		}

		public int compareTo(Object o) {
			return toString().compareToIgnoreCase(o.toString());
		}
	}
}
