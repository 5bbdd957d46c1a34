package ncsa.d2k.test.tree;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;

final class TestMain$1 extends AbstractAction {
	final TestMain testMain;
	private final ModuleTree mt;

	TestMain$1(TestMain main, ModuleTree mt) {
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
