package ncsa.d2k.test.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TestMain$2 extends AbstractAction {
	final TestMain testMain;
	private final ItineraryTree it;

	TestMain$2(TestMain main, ItineraryTree it) {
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
