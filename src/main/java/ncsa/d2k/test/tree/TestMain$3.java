package ncsa.d2k.test.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TestMain$3 extends AbstractAction {
	final TestMain testMain;
	private final ModelTree mdt;

	TestMain$3(TestMain main, ModelTree mdt) {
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
