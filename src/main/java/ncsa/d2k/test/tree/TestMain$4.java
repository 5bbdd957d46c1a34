package ncsa.d2k.test.tree;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

final class TestMain$4 extends AbstractAction {
	final TestMain testMain;
	private final ModelTree mdt;

	TestMain$4(TestMain main, ModelTree mdt) {
		testMain = main;
		this.mdt = mdt;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			mdt.addNode(new File("/home/appuser/d2kv3/models/blah/mm4.mdl"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
