/*
 * Builds a module tree that groups non-abstract module classes, other than model modules, under
 * seven fixed category nodes, and later reconciles that tree against a new class enumeration. load
 * creates the categories and attaches a ModuleTreeNode for each class to the first category whose
 * base type the class extends or implements. reload clears validity on all nodes, revalidates the
 * root and the categories, and marks each matched class's node valid through findNode. It then
 * calls removeInvalidNodes and detaches categories left empty. Both methods use the same type
 * checks in the same order, so a class lands in the same category each time.
 */
package ncsa.d2k.test.tree;

import java.lang.reflect.Modifier;
import java.util.Enumeration;

public class TypeTree extends ModuleTree {
	
	/**
	 * These labels are the category nodes' user objects, so they set the sorted order and are what
	 * reload passes to findNode to locate each category.
	 */
	private static final String COMPUTE = "Compute Modules";
	private static final String INPUT = "Input Modules";
	private static final String OUTPUT = "Output Modules";
	private static final String DATA_PREP = "Data Prep Modules";
	private static final String VIEW = "View Modules";
	private static final String UI = "UI Modules";
	private static final String VIS = "Vis Modules";
	
	protected TypeTree(SortedTreeModel mdl) {
		super(mdl);
	}

	public static ModuleTree load(Enumeration enumeration) {

		SortedTreeModel mdl = new SortedTreeModel();
		SortedTreeNode root = (SortedTreeNode) mdl.getRoot();
		
		SortedTreeNode computeNode = new SortedTreeNode(COMPUTE, true);
		SortedTreeNode inputNode = new SortedTreeNode(INPUT, true);
		SortedTreeNode outputNode = new SortedTreeNode(OUTPUT, true);
		SortedTreeNode dataPrepNode = new SortedTreeNode(DATA_PREP, true);
		SortedTreeNode viewNode = new SortedTreeNode(VIEW, true);
		SortedTreeNode userInputNode = new SortedTreeNode(UI, true);
		SortedTreeNode visNode = new SortedTreeNode(VIS, true);
		
		// The index 0 is ignored by SortedTreeModel; categories sort case-insensitively, giving
		// Compute, Data Prep, Input, Output, UI, View, Vis (view precedes vis since e < s).
		mdl.insertNodeInto(computeNode, root, 0);
		mdl.insertNodeInto(inputNode, root, 0);
		mdl.insertNodeInto(outputNode, root, 0);
		mdl.insertNodeInto(dataPrepNode, root, 0);
		mdl.insertNodeInto(viewNode, root, 0);
		mdl.insertNodeInto(userInputNode, root, 0);
		mdl.insertNodeInto(visNode, root, 0);
		
		while (enumeration.hasMoreElements()) {
			Class cl = (Class)enumeration.nextElement();
			int modifier = cl.getModifiers();
			// Classes assignable to modelModule and abstract classes are skipped; a class matching
			// none of the seven types is not added anywhere.
			if (!modelModule.isAssignableFrom(cl) &&
				!Modifier.isAbstract(modifier)) {
					
				// Checks run in order, so a class matching several types goes only under the
				// first, e.g. a compute module that is also a vis module stays under Compute.
				if (computeModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					// Adding directly to the node fires no model events; the tree is built before
					// any view is given this model.
					computeNode.add(stn);
				} else if (inputModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					inputNode.add(stn);
				} else if (outputModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					outputNode.add(stn);
				} else if (dataPrepModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					dataPrepNode.add(stn);
				} else if (userInputModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					userInputNode.add(stn);
				} else if (visModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					visNode.add(stn);
				} else if (viewModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = new ModuleTreeNode(cl, false);
					viewNode.add(stn);
				}					
			}
		}
		return new TypeTree(mdl);
	}
	
	public void reload(Enumeration enumeration) {
		SortedTreeModel mdl = (SortedTreeModel)getModel();
		SortedTreeNode root = (SortedTreeNode) mdl.getRoot();
		
		// After this call the root and the seven categories are set valid again, before the scan
		// marks class nodes.
		invalidateAllNodes();
		root.setIsValid(true);

		SortedTreeNode computeNode = findNode(root, COMPUTE, mdl);
		computeNode.setIsValid(true);
		SortedTreeNode inputNode = findNode(root, INPUT, mdl);
		inputNode.setIsValid(true);
		SortedTreeNode outputNode = findNode(root, OUTPUT, mdl);
		outputNode.setIsValid(true);
		SortedTreeNode dataPrepNode = findNode(root, DATA_PREP, mdl);
		dataPrepNode.setIsValid(true);
		SortedTreeNode userInputNode = findNode(root, UI, mdl);
		userInputNode.setIsValid(true);
		SortedTreeNode visNode = findNode(root, VIS, mdl);
		visNode.setIsValid(true);
		SortedTreeNode viewNode = findNode(root, VIEW, mdl);
		viewNode.setIsValid(true);
		
		while (enumeration.hasMoreElements()) {
			Class cl = (Class)enumeration.nextElement();
			int modifier = cl.getModifiers();
			if (!modelModule.isAssignableFrom(cl) &&
				!Modifier.isAbstract(modifier)) {
					
				if (computeModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(computeNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				} else if (inputModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(inputNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				} else if (outputModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(outputNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				} else if (dataPrepModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(dataPrepNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				} else if (userInputModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(userInputNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				} else if (visModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(visNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				} else if (viewModule.isAssignableFrom(cl)) {
					SortedTreeNode stn = findNode(viewNode, cl, mdl);
					stn.setUserObject(cl);
					stn.setIsValid(true);
				}					
			}
		}
		// Empty categories are removed through the model so listeners are notified; load, by
		// contrast, keeps empty categories.
		removeInvalidNodes();
		if (computeNode.getChildCount() == 0)
			mdl.removeNodeFromParent(computeNode);
		if (dataPrepNode.getChildCount() == 0)
			mdl.removeNodeFromParent(dataPrepNode);
		if (inputNode.getChildCount() == 0)
			mdl.removeNodeFromParent(inputNode);
		if (outputNode.getChildCount() == 0)
			mdl.removeNodeFromParent(outputNode);
		if (userInputNode.getChildCount() == 0)
			mdl.removeNodeFromParent(userInputNode);
		if (visNode.getChildCount() == 0)
			mdl.removeNodeFromParent(visNode);
		if (viewNode.getChildCount() == 0)
			mdl.removeNodeFromParent(viewNode);
		
	}

}
