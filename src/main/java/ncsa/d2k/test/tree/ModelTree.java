package ncsa.d2k.test.tree;

import java.io.File;

import javax.swing.tree.TreePath;

/**
 * The model files (.mdl) under a folder.
 */
public class ModelTree extends FileTree {

	private static final AcceptFile ACCEPT = new AcceptFile() {
		public boolean acceptFile(File f) {
			return f.getName().endsWith(".mdl");
		}
	};

	private ModelTree(SortedTreeModel mdl, File rootDir) {
		super(mdl);
		rootDirectory = rootDir;
	}

	public static SortedTree load(File rootDir) {
		return new ModelTree(FileTree.load(rootDir, ACCEPT), rootDir);
	}

	public void reload() {
		reload(ACCEPT);
	}

	/**
	 * Show a file under the root folder, with the folder nodes above it.
	 * @return its node
	 */
	public SortedTreeNode addNode(File f) {
		if (f.equals(rootDirectory))
			return (SortedTreeNode)getModel().getRoot();
		SortedTreeNode parent = addNode(f.getParentFile());
		parent.setAllowsChildren(true);
		SortedTreeNode node = findNode(parent, f, (SortedTreeModel)getModel());
		makeVisible(new TreePath(node.getPath()));
		return node;
	}
}
