package ncsa.d2k.test.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TestMain$5 extends AbstractAction {
	final TestMain testMain;
	private final VisTree vt;

	TestMain$5(TestMain main, VisTree vt) {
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
