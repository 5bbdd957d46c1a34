/*
 * Shows a file tree restricted to files whose names end in .vis, with single selection, plain
 * toString labels and its own icons. load and reload pass the same filter to FileTree, and the
 * renderer picks icons by leaf, selection and expansion state.
 */
package ncsa.d2k.test.tree;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import ncsa.d2k.util.Utilities;

public class VisTree extends FileTree {
	
	private static final String SUFFIX = ".vis";
	
	private VisTree(SortedTreeModel mdl, File rootDir) {
		super(mdl);
		getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);				
		setCellRenderer(new VisTreeCellRenderer(this));
		rootDirectory = rootDir;
	}
	
	public String convertValueToText(
		Object value, boolean isSelected, 
		boolean expanded, boolean leaf, 
		int row, boolean hasFocus) {
		
		// A null value renders as an empty label.
		if (value != null)
			return value.toString();
		else
			return "";
	}

	private static class AcceptVisFile implements AcceptFile {
		AcceptVisFile() {
		}
		
		public boolean acceptFile(File f) {
			String nm = f.getName();
			// The suffix test is case-sensitive, so a file named a.VIS is rejected.
			return nm.endsWith(SUFFIX);
		}
	}
	
	public static SortedTree load(File rootDir) {
			
			return new VisTree(
				FileTree.load(rootDir, new AcceptVisFile()), rootDir);
	}

	public void reload() {
		super.reload(new AcceptVisFile());
	}
	
	private static class VisTreeCellRenderer 
			extends DefaultTreeCellRenderer {
			
			private final static String ON = "/images/tinyicons/generated-viz-tiny-on.gif";
			private final static String OFF= "/images/tinyicons/generated-viz-tiny-off.gif";
			
			final VisTree visTree;
		
			VisTreeCellRenderer(VisTree visTree) {
				this.visTree = visTree;
			}
			
			public Component getTreeCellRendererComponent(
				JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus ) {
					
				// Label text comes from the tree's convertValueToText, overridden above for
				// VisTree.
				String stringValue =
					tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
					
				setText( stringValue);
				setToolTipText( stringValue );

				// Leaves take the on or off image by selection; folders use the default open or
				// closed icon and lose the tooltip.
				if (leaf) {
					if (sel) {
						setForeground( getTextSelectionColor() );
						setIcon(new ImageIcon(Utilities.getImageFromKey(ON)));
					} else {
						setForeground( getTextNonSelectionColor());
						setIcon(new ImageIcon(Utilities.getImageFromKey(OFF)));
					}

				} else {
					setToolTipText( null );
					setForeground( getTextNonSelectionColor() );
					if (expanded) {
						setIcon(getOpenIcon());
					} else {
						setIcon(getClosedIcon());
					}
				}

				// Sets the inherited selected field, which DefaultTreeCellRenderer reads when
				// painting the selection background.
				selected = sel;
				
				return this;
			}
		}
	
	}
