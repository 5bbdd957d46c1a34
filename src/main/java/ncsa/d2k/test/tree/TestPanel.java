package ncsa.d2k.test.tree;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The right pane of the tree test program.
 */
public class TestPanel extends JPanel {

	public TestPanel() {
		setPreferredSize(new Dimension(300, 400));
	}
}
