package ncsa.d2k.test.tree;

/**
 * A node holding a module class, shown and sorted by its simple name.
 */
public class ModuleTreeNode extends SortedTreeNode {

	public ModuleTreeNode(Class cl, boolean allowsChildren) {
		super(cl, allowsChildren);
	}

	public String toString() {
		return ((Class)getUserObject()).getSimpleName();
	}

	public int compareTo(Object o) {
		return toString().compareToIgnoreCase(o.toString());
	}
}
