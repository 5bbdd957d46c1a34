package ncsa.d2k.gui.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.gui.DragAndDropData;
import ncsa.d2k.preferences.UserPreferences;
import ncsa.d2k.test.tree.ItineraryTree;
import ncsa.d2k.test.tree.TypeTree;

/**
 * The module palette: the module classes by kind, and the itinerary files.
 * A module class dragged from it gives a new module, an itinerary file its
 * itinerary module.
 */
public class ModuleTree extends JTabbedPane implements DragGestureListener {

	/** The flavor of a module dragged to the canvas. */
	public static final DataFlavor itemFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
			+ ";class=ncsa.d2k.core.modules.SystemModule", "D2K module");

	private ncsa.d2k.test.tree.ModuleTree modules = TypeTree
			.load(ModulesClassLoader.classLoader.getAllClassesEnumeration());
	private ItineraryTree itineraries = (ItineraryTree) ItineraryTree
			.load(new File(UserPreferences.thisPreference.getItineraryPath()));

	/** @param l told when an item is selected */
	public ModuleTree(TreeSelectionListener l) {
		JTree[] trees = {modules, itineraries};
		for (int i = 0; i < 2; i++) {
			trees[i].addTreeSelectionListener(l);
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(trees[i],
					DnDConstants.ACTION_MOVE, this);
			addTab(i == 0 ? "Modules" : "Itineraries", new JScrollPane(trees[i]));
		}
		expand();
	}

	/** @return the tree of module classes. */
	public JTree getTree() {
		return modules;
	}

	/** Show the module classes and itinerary files there are now. */
	public void reload() {
		modules.reload(ModulesClassLoader.classLoader.getAllClassesEnumeration());
		itineraries.reload();
		expand();
	}

	private void expand() {
		JTree[] trees = {modules, itineraries};
		for (int j = 0; j < 2; j++) {
			trees[j].expandPath(new TreePath(trees[j].getModel().getRoot()));
			for (int i = 0; i < trees[j].getRowCount(); i++)
				trees[j].expandRow(i);
		}
	}

	public void dragGestureRecognized(DragGestureEvent e) {
		JTree t = (JTree) e.getComponent();
		TreePath p = t.getPathForLocation(e.getDragOrigin().x, e.getDragOrigin().y);
		Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		if (o instanceof Class || o instanceof File && ((File) o).isFile())
			e.startDrag(null, new DragAndDropData(o));
	}
}
