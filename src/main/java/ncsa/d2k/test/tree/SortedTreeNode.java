/*
 * Tree node that inserts each child at its sorted position, ordering by case-insensitive String
 * user objects, and carries a validity flag for callers to set and read.
 */
package ncsa.d2k.test.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class SortedTreeNode 
	extends DefaultMutableTreeNode 
	implements Comparable {

	private boolean isValid;
	
	public SortedTreeNode(Object userObject) {
		super(userObject);
	}
	
	public SortedTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}
	
	public void setIsValid(boolean b) {
		isValid = b;
	}
	
	public boolean getIsValid() {
		return isValid;
	}
	
	public int add(SortedTreeNode child) {
		int loc = getLocation(child);
		super.insert(child, loc);
		return loc;
	}
	
	/**
	 * Linear scan that returns the first index whose child is not less than the new one, so a tie
	 * goes before its equals; e.g. children apple, Cherry plus banana gives 1.
	 */
	private int getLocation(SortedTreeNode newChild) {
		
		int cc = getChildCount();
		for (int i = 0; i < cc; i++) {
		
			SortedTreeNode child = (SortedTreeNode)getChildAt(i);
			int comp = newChild.compareTo(child);
			if (comp <= 0)
				return i;
		}
		return cc;
	}
	
	/**
	 * Accepts a node or a bare object; for non-String objects the result is 0, so getLocation puts
	 * such children at index 0.
	 */
	public int compareTo(Object o) {
		Object userObj = null;
		if (o instanceof SortedTreeNode)
			userObj = ((SortedTreeNode)o).getUserObject();
		else
			userObj = o;
		
		Object myUserObj = getUserObject();
		
		if (userObj instanceof String && myUserObj instanceof String) {
			return 	((String)myUserObj).toLowerCase().compareTo(
				((String)userObj).toLowerCase());
		}
		// non-string user objects compare as equal
		return 0;
	}
}
