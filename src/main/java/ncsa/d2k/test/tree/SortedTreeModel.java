/*
 * Tree model that keeps children ordered: insertion asks the parent SortedTreeNode for the sorted
 * slot, ignoring the index argument, then reports that slot to listeners.
 */
package ncsa.d2k.test.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class SortedTreeModel extends DefaultTreeModel {

	public SortedTreeModel() {
		super(null);
		setRoot(new SortedTreeNode(null, true));
	}

	public SortedTreeModel(TreeNode root) {
		super(root);
	}

	public void insertNodeInto(MutableTreeNode newChild, 
			MutableTreeNode parent, int indx) {
		
		// Throws ClassCastException unless both nodes are SortedTreeNode instances.
		int loc = ((SortedTreeNode)parent).add((SortedTreeNode)newChild);
		int[] ar = new int[1];
		ar[0] = loc;
		nodesWereInserted(parent, ar);
	}

}
