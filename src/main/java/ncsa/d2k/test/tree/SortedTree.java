package ncsa.d2k.test.tree;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JTree;

/**
 * A tree of sorted nodes. A reload marks every node invalid, marks valid
 * again the nodes it still finds, then removes the ones left invalid.
 */
public class SortedTree extends JTree {

	public SortedTree(SortedTreeModel mdl) {
		super(mdl);
		setRootVisible(false);
		setShowsRootHandles(true);
	}

	/** Mark every node invalid. */
	public void invalidateAllNodes() {
		Enumeration e = ((SortedTreeNode)getModel().getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements())
			((SortedTreeNode)e.nextElement()).setIsValid(false);
	}

	/** Remove the nodes left invalid, with their children. */
	public void removeInvalidNodes() {
		removeInvalidNodes((SortedTreeNode)getModel().getRoot());
	}

	private void removeInvalidNodes(SortedTreeNode node) {
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			SortedTreeNode child = (SortedTreeNode)node.getChildAt(i);
			if (child.getIsValid())
				removeInvalidNodes(child);
			else
				((SortedTreeModel)getModel()).removeNodeFromParent(child);
		}
	}

	/**
	 * @return the child of parent holding userObject (classes match by name,
	 * files by path), or a new one inserted through the model.
	 */
	public static SortedTreeNode findNode(SortedTreeNode parent,
			Object userObject, SortedTreeModel mdl) {
		String key = key(userObject);
		for (int i = 0; i < parent.getChildCount(); i++) {
			SortedTreeNode child = (SortedTreeNode)parent.getChildAt(i);
			if (key.equals(key(child.getUserObject())))
				return child;
		}
		SortedTreeNode node;
		if (userObject instanceof Class)
			node = new ModuleTreeNode((Class)userObject, false);
		else if (userObject instanceof File)
			node = new FileTree.FileNode((File)userObject);
		else
			node = new SortedTreeNode(userObject, true);
		mdl.insertNodeInto(node, parent, 0);
		return node;
	}

	private static String key(Object o) {
		if (o instanceof Class)
			return ((Class)o).getName();
		if (o instanceof File)
			return ((File)o).getPath();
		return String.valueOf(o);
	}
}
