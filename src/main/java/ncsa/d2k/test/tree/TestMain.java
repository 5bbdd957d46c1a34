/*
 * Builds a test window with four trees in tabs beside a TestPanel in a split pane: modules from
 * the root class loader, and itineraries, models and visualizations loaded from fixed directories.
 * Each tree sits under a small button bar. Each reload button's action holds its tree and calls
 * its reload, printing any exception instead of propagating it. The model tab also has a button
 * that adds one fixed file to the model tree.
 */
package ncsa.d2k.test.tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class TestMain {

	TestMain() {
		JFrame frm = new JFrame();
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JTabbedPane jtp = new JTabbedPane();
		// The loader is initialized before its class list is read; the reload action repeats both
		// steps in this order.
		RootClassLoader.initialize();
		Enumeration allClassesEnumeration = 
			((ModuleClassLoader)RootClassLoader.classLoader)
				.getAllClassesEnumeration();
		
        ModuleTree mt = ModuleTree.load(allClassesEnumeration);
		JScrollPane jsp1 = new JScrollPane(mt);
		JButton b1 = new JButton("r");
		
		
		b1.addActionListener(new ReloadModulesAction(this, mt));
		JPanel p1 = new JPanel();
		p1.add(b1);
		// The button bar sits in the scroll pane's column header, so it stays visible while the
		// tree scrolls.
		jsp1.setColumnHeaderView(p1);
		jtp.addTab("Module", jsp1);
		
		ItineraryTree it = (ItineraryTree)ItineraryTree.load(new File("/home/appuser/d2kv3/itineraries"));
		JScrollPane jsp2 = new JScrollPane(it);
		JButton b2 = new JButton("r");
		b2.addActionListener(new ReloadItinerariesAction(this, it));
		JPanel p2 = new JPanel();
		p2.add(b2);
		jsp2.setColumnHeaderView(p2);
		jtp.addTab("Itinerary", jsp2);
		
		ModelTree mdt = (ModelTree)ModelTree.load(new File("/home/appuser/d2kv3/models"));
		JScrollPane jsp3 = new JScrollPane(mdt);
		JButton b3 = new JButton("r");
		b3.addActionListener(new ReloadModelsAction(this, mdt));
		JButton b31 = new JButton("a");
		b31.addActionListener(new AddModelAction(this, mdt));
		JPanel p3 = new JPanel();
		p3.add(b3);
		p3.add(b31);
		jsp3.setColumnHeaderView(p3);
		jtp.addTab("Model", jsp3);
		
		// VisTree.load is declared to return SortedTree; the cast gives access to reload for the
		// button.
		VisTree vt = (VisTree)VisTree.load(new File("/home/appuser/d2kv3/vis"));
		JScrollPane jsp4 = new JScrollPane(vt);
		JButton b4 = new JButton("r");
		b4.addActionListener(new ReloadVisAction(this, vt));
		JPanel p4 = new JPanel();
		p4.add(b4);
		jsp4.setColumnHeaderView(p4);
		jtp.addTab("Vis", jsp4);
		
		
		JSplitPane split = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT, jtp, new TestPanel());
		frm.setSize(new Dimension(200, 500));
		frm.getContentPane().setLayout(new BorderLayout());
		frm.getContentPane().add(split, BorderLayout.CENTER);
		
		// pack sizes the frame to its components' preferred sizes, replacing the size set above.
		frm.pack();
		frm.show();
	}
	
	public static void main(String[] args) {
		new TestMain();
	}

	/**
	 * Each action below holds the tree it acts on; Swing calls actionPerformed when its button is
	 * pressed.
	 */
	static final class ReloadModulesAction extends AbstractAction {
		final TestMain testMain;
		private final ModuleTree mt;

		ReloadModulesAction(TestMain main, ModuleTree mt) {
			testMain = main;
			this.mt = mt;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				RootClassLoader.initialize();
				Enumeration allClassesEnumeration = ((ModuleClassLoader) RootClassLoader.classLoader).getAllClassesEnumeration();
				mt.reload(allClassesEnumeration);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	static final class ReloadItinerariesAction extends AbstractAction {
		final TestMain testMain;
		private final ItineraryTree it;

		ReloadItinerariesAction(TestMain main, ItineraryTree it) {
			testMain = main;
			this.it = it;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				it.reload();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	static final class ReloadModelsAction extends AbstractAction {
		final TestMain testMain;
		private final ModelTree mdt;

		ReloadModelsAction(TestMain main, ModelTree mdt) {
			testMain = main;
			this.mdt = mdt;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				mdt.reload();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	static final class AddModelAction extends AbstractAction {
		final TestMain testMain;
		private final ModelTree mdt;

		AddModelAction(TestMain main, ModelTree mdt) {
			testMain = main;
			this.mdt = mdt;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Adds the same hard-coded file on every press.
				mdt.addNode(new File("/home/appuser/d2kv3/models/blah/mm4.mdl"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	static final class ReloadVisAction extends AbstractAction {
		final TestMain testMain;
		private final VisTree vt;

		ReloadVisAction(TestMain main, VisTree vt) {
			testMain = main;
			this.vt = vt;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				vt.reload();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
