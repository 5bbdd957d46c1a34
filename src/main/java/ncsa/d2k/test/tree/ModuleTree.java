/*
 * Shows module classes in a two-level tree, with one node per package name under the root and one
 * node per class under that. Loading and reloading run the same add pass. A reload first marks
 * every node invalid, so classes missing from the new enumeration are pruned afterwards, while
 * nodes found again are kept.
 */
package ncsa.d2k.test.tree;

import java.util.Enumeration;

import ncsa.d2k.core.modules.ComputeModule;
import ncsa.d2k.core.modules.DataPrepModule;
import ncsa.d2k.core.modules.InputModule;
import ncsa.d2k.core.modules.ModelModule;
import ncsa.d2k.core.modules.OutputModule;
import ncsa.d2k.core.modules.UIModule;
import ncsa.d2k.core.modules.ViewModule;
import ncsa.d2k.core.modules.VisModule;

/**
 * A tree of module classes grouped by package.
 */
public class ModuleTree extends SortedTree {

	static Class modelModule = ModelModule.class;
	static Class computeModule = ComputeModule.class;
	static Class inputModule = InputModule.class;
	static Class outputModule = OutputModule.class;
	static Class dataPrepModule = DataPrepModule.class;
	static Class userInputModule = UIModule.class;
	static Class visModule = VisModule.class;
	static Class viewModule = ViewModule.class;

	protected ModuleTree(SortedTreeModel mdl) {
		super(mdl);
	}

	public static ModuleTree load(Enumeration classes) {
		SortedTreeModel mdl = new SortedTreeModel();
		add(classes, mdl);
		return new ModuleTree(mdl);
	}

	/** Show the given classes in place of the ones shown. */
	public void reload(Enumeration classes) {
		SortedTreeModel mdl = (SortedTreeModel)getModel();
		invalidateAllNodes();
		((SortedTreeNode)mdl.getRoot()).setIsValid(true);
		add(classes, mdl);
		removeInvalidNodes();
	}

	private static void add(Enumeration classes, SortedTreeModel mdl) {
		while (classes.hasMoreElements()) {
			Class cl = (Class)classes.nextElement();
			String name = cl.getName();
			// The package key is the name up to the last dot, so a.b.Foo gives "a.b". A name with
			// no dot gives "", because lastIndexOf returns -1, which is raised to 0.
			SortedTreeNode pkg = findNode((SortedTreeNode)mdl.getRoot(),
				name.substring(0, Math.max(name.lastIndexOf('.'), 0)), mdl);
			pkg.setIsValid(true);
			SortedTreeNode stn = findNode(pkg, cl, mdl);
			// A class loaded again under the same name replaces the older Class object in its
			// node, because findNode matches classes by name.
			stn.setUserObject(cl);
			stn.setIsValid(true);
		}
	}
}
