/*
 * Drives the application frame headless through its real Swing components. compile() writes five
 * module classes in package tk to the modules folder and reloads the modules loader. Each test
 * opens a fresh frame, drops modules on its agenda panel through a faked drop event and works them
 * with synthetic mouse and key events, menu items, undo and redo. It then checks the agenda
 * manager's modules, parents and locations, or text in the shared console. drop returns the
 * panel's component at index 0, which the tests treat as the module just dropped.
 */
package ncsa.d2k.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ncsa.d2k.TestModules;
import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.modules.FanModule;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.modules.agenda.ItineraryModule;
import ncsa.d2k.core.proximities.Proximity;
import ncsa.d2k.gui.DragAndDropData;
import ncsa.d2k.gui.ModulePropertyFrame;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;
import ncsa.d2k.gui.editors.proximities.NeighborhoodEditor;
import ncsa.d2k.gui.jumpupicons.ModelsIcon;
import ncsa.d2k.gui.modules.ModuleComponent;
import ncsa.d2k.preferences.UserPreferences;

class ToolkitTest {

	static File modules = new File(UserPreferences.thisPreference.getModulesPath());

	/**
	 * Builds source for tk.<name> extending the given ncsa.d2k.core.modules kind; in and out are
	 * comma lists of quoted type names, and an empty list yields a zero-length array. For example,
	 * Txt has no inputs and one String output.
	 */
	static String module(String name, String kind, String in, String out, String body) {
		return "package tk; public class " + name + " extends ncsa.d2k.core.modules." + kind + " {"
				+ "public String[] getInputTypes() { return new String[] {" + in + "}; }"
				+ "public String[] getOutputTypes() { return new String[] {" + out + "}; }" + body + "}";
	}

	@BeforeAll
	static void compile() throws Exception {
		Class.forName("java.awt.event.MouseEvent");
		UserPreferences.thisPreference.setHeadless(true);
		String i = "\"java.lang.Integer\"";
		// Num pushes 1 through count, with count 2 by default; the run test raises it to 3 through
		// the property frame.
		TestModules.compile(modules, "tk.Num", module("Num", "InputModule", "", i, "int count = 2;"
				+ "public int getCount() { return count; } public void setCount(int c) { count = c; }"
				+ "public String getModuleInfo() { return \"Counts up.\"; }"
				+ "public void doit() { for (int i = 1; i <= count; i++) pushOutput(new Integer(i), 0); }"));
		// Twice passes the value through unchanged, printing "twice <v>" after sleeping ms
		// milliseconds; ms is public so the run test can slow it down.
		TestModules.compile(modules, "tk.Twice", module("Twice", "ComputeModule", i, i, "public long ms;"
				+ "public void doit() throws Exception { Thread.sleep(ms); Object o = pullInput(0);"
				+ "System.out.println(\"twice \" + o); pushOutput(o, 0); }"));
		// Txt's String output exists to test a refused connection to an Integer input.
		TestModules.compile(modules, "tk.Txt", module("Txt", "InputModule", "", "\"java.lang.String\"",
				"public void doit() {}"));
		// Vis keeps the last input it pulled and shows it in its user view.
		TestModules.compile(modules, "tk.Vis", module("Vis", "VisModule", i, "", "Object o;"
				+ "public void doit() { o = pullInput(0); }"
				+ "public java.awt.Component getUserView() { return new javax.swing.JLabel(\"seen \" + o); }"));
		// Train answers each input with a clone of itself, typed as ModelModule.
		TestModules.compile(modules, "tk.Train", module("Train", "ModelModule", i,
				"\"ncsa.d2k.core.modules.ModelModule\"", "public void doit() { pullInput(0); pushOutput(clone(), 0); }"));
		// Reloading after compiling lets ModulesClassLoader.classLoader find the tk classes that
		// frame() and drop() use.
		ModulesClassLoader.reload();
	}

	@AfterAll
	static void restore() {
		UserPreferences.thisPreference.setHeadless(false);
	}

	static AppFrame frame() {
		// Each frame gets its own new agenda manager, so tests never share an itinerary.
		AppFrame f = new ActionableFrame(new AgendaManager(ModulesClassLoader.classLoader)) {
		};
		f.setVisible(true);
		return f;
	}

	/** Drop a module class (by name) or an itinerary file at x, y. */
	static ModuleComponent drop(AppFrame f, Object item, int x, int y) throws Exception {
		MutableAgendaPanel p = f.getAgendaPanel();
		// A String is a simple class name in tk and is dropped as its Class; any other item, such
		// as an itinerary File, is dropped as it is.
		final Object o = item instanceof String ? ModulesClassLoader.classLoader.loadClass("tk." + item) : item;
		// The event subclass hands the item over as DragAndDropData, and its empty acceptDrop and
		// dropComplete let drop() run without a real drag session.
		p.drop(new DropTargetDropEvent(p.getDropTarget().getDropTargetContext(), new Point(x, y),
				DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
			public Transferable getTransferable() {
				return new DragAndDropData(o);
			}

			public void acceptDrop(int a) {
			}

			public void dropComplete(boolean b) {
			}
		});
		return (ModuleComponent) p.getComponent(0);
	}

	static void mouse(AppFrame f, int id, Point p, int mods, int clicks) {
		MutableAgendaPanel c = f.getAgendaPanel();
		// Sends a button-1 event at p, with the given modifiers and click count, straight to the
		// agenda panel.
		c.dispatchEvent(new MouseEvent(c, id, 0, mods, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
	}

	static void click(AppFrame f, Point p, int mods, int clicks) {
		mouse(f, MouseEvent.MOUSE_CLICKED, p, mods, clicks);
	}

	/**
	 * A full drag is press, a drag at the start, a drag at the end, then release.
	 */
	static void drag(AppFrame f, Point a, Point b) {
		mouse(f, MouseEvent.MOUSE_PRESSED, a, 0, 1);
		mouse(f, MouseEvent.MOUSE_DRAGGED, a, 0, 0);
		mouse(f, MouseEvent.MOUSE_DRAGGED, b, 0, 0);
		mouse(f, MouseEvent.MOUSE_RELEASED, b, 0, 1);
	}

	/**
	 * The key is held through the drag from a's output port 0 to b's input port 0: ' ' makes a
	 * plain link, while 'O' and 'I' yield the fan modules checked in the connection test.
	 */
	static void connect(AppFrame f, ModuleComponent a, ModuleComponent b, char key) {
		KeyEvent k = new KeyEvent(f.getAgendaPanel(), 0, 0, 0, key, key);
		f.getAgendaPanel().keyPressed(k);
		drag(f, a.portCenter(false, 0), b.portCenter(true, 0));
		f.getAgendaPanel().keyReleased(k);
	}

	/**
	 * Sits at offset (50, 30) from the component's corner; the rename test clicks at y + 5 instead
	 * when it aims at the title.
	 */
	static Point body(Component c) {
		return new Point(c.getX() + 50, c.getY() + 30);
	}

	/**
	 * Walks the tree depth first and returns the first node whose user object equals item, or null
	 * when none matches.
	 */
	static DefaultMutableTreeNode find(JTree t, Object item) {
		Enumeration e = ((DefaultMutableTreeNode) t.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode d = (DefaultMutableTreeNode) e.nextElement();
			if (item.equals(d.getUserObject()))
				return d;
		}
		return null;
	}

	static SystemModule parent(ModuleComponent c) {
		return c.getModule().getParents()[0];
	}

	/**
	 * Polls the console up to 100 × 50 ms, about 5 s, then fails with the awaited text as the
	 * message.
	 */
	static void waitFor(String consoleText) throws Exception {
		for (int i = 0; i < 100 && !AppFrame.console.text.getText().contains(consoleText); i++)
			Thread.sleep(50);
		assertTrue(AppFrame.console.text.getText().contains(consoleText), consoleText);
	}

	@Test
	void paletteShowsModulesByKindAndItinerariesWithTheirInfo() throws Exception {
		// Saves an annotated itinerary so it appears in the palette's itinerary tree.
		AgendaManager am = new AgendaManager(ModulesClassLoader.classLoader);
		am.setAnnotation("A test itinerary.");
		am.save(new File(UserPreferences.thisPreference.getItineraryPath(), "palette.itn"));
		AppFrame f = frame();
		// The first tree lists module classes; the second sits in the palette's component at index
		// 1 and lists itinerary files.
		JTree[] trees = {f.modulePalette.getTree(), (JTree) ((javax.swing.JScrollPane) f.modulePalette
				.getComponentAt(1)).getViewport().getView()};
		Object[] items = {ModulesClassLoader.classLoader.loadClass("tk.Num"),
				new File(UserPreferences.thisPreference.getItineraryPath(), "palette.itn")};
		String[] info = {"Counts up.", "A test itinerary."};
		for (int t = 0; t < 2; t++) {
			DefaultMutableTreeNode n = find(trees[t], items[t]);
			// Num extends InputModule, so it is grouped under "Input Modules".
			if (t == 0)
				assertEquals("Input Modules", ((DefaultMutableTreeNode) n.getParent()).getUserObject());
			trees[t].setSelectionPath(new TreePath(n.getPath()));
			// The info pane fills asynchronously, so the test polls its document for the text.
			for (int i = 0; i < 100 && !f.info.getDocument().getText(0, f.info.getDocument().getLength())
					.contains(info[t]); i++)
				Thread.sleep(50);
			assertTrue(f.info.getText().contains(info[t]));
		}
		f.dispose();
	}

	@Test
	void droppedModuleUndoesAndRedoesAndAnItineraryOpensItsEditor() throws Exception {
		AppFrame f = frame();
		AgendaManager am = f.getAgendaPanel().getAgendaManager();
		// A dropped module takes its class's simple name as its alias, and the manager records its
		// location.
		ModuleComponent c = drop(f, "Num", 100, 100);
		assertSame(c.getModule(), am.getModules().get("Num"));
		assertEquals(c.getLocation(), am.getLocationMap().get("Num"));
		// The sum is 0 only if undo removed the module from both the manager and the panel.
		f.miUndo.doClick();
		assertEquals(0, am.getModules().size() + f.getAgendaPanel().getComponentCount());
		f.miRedo.doClick();
		assertSame(c.getModule(), am.getModules().get("Num"));
		File itn = new File(UserPreferences.thisPreference.getItineraryPath(), "nested.itn");
		am.save(itn);
		// Dropping a saved itinerary file adds an ItineraryModule named after the file without
		// .itn.
		ModuleComponent n = drop(f, itn, 300, 100);
		assertTrue(n.getModule() instanceof ItineraryModule);
		assertEquals("nested", n.getModule().getAlias());
		// A double-click opens a nested editor, which becomes the last entry in AppFrame.windows.
		click(f, body(n), 0, 2);
		NestedItnEditorFrame e = (NestedItnEditorFrame) AppFrame.windows.lastElement();
		assertTrue(e.getAgendaPanel().getAgendaManager().getModules().containsKey("Num"));
		e.dispose();
		f.dispose();
	}

	@Test
	void connectsOutputsToInputsThroughFansAndRefusesMismatchedTypes() throws Exception {
		AppFrame f = frame();
		ModuleComponent num = drop(f, "Num", 60, 60), twice = drop(f, "Twice", 260, 60),
				show = drop(f, "Vis", 460, 60), show1 = drop(f, "Vis", 460, 200), num1 = drop(f, "Num", 60, 200),
				txt = drop(f, "Txt", 60, 340);
		connect(f, num, twice, ' ');
		connect(f, twice, show, ' ');
		assertSame(num.getModule(), parent(twice));
		// 'O' puts one FanModule between twice and both Vis modules, and afterwards the frame is
		// back in select mode.
		connect(f, twice, show1, 'O');
		assertTrue(f.select.isSelected());
		SystemModule fan = parent(show);
		assertTrue(fan instanceof FanModule);
		assertSame(fan, parent(show1));
		assertSame(twice.getModule(), fan.getParents()[0]);
		// 'I' puts a second fan before show, whose parents are the first fan followed by num1.
		connect(f, num1, show, 'I');
		SystemModule fanIn = parent(show);
		assertArrayEquals(new SystemModule[] {fan, num1.getModule()}, fanIn.getParents());
		// Undo brings back the old fan and leaves num1's output unconnected.
		f.miUndo.doClick();
		assertSame(fan, parent(show));
		assertNull(num1.getModule().getOutputPipes()[0]);
		// Seven modules: the six dropped plus the fan-out fan, since undo removed the fan-in.
		assertEquals(7, f.getAgendaPanel().getAgendaManager().getModules().size());
		// A String output cannot feed Vis's Integer input, so the console reports the refusal and
		// show1 stays on the fan.
		connect(f, txt, show1, ' ');
		waitFor("Could Not Connect: The output type java.lang.String does not match");
		assertSame(fan, parent(show1));
		f.dispose();
	}

	@Test
	void selectsMovesDeletesCopiesAndRenames() throws Exception {
		AppFrame f = frame();
		MutableAgendaPanel p = f.getAgendaPanel();
		AgendaManager am = p.getAgendaManager();
		ModuleComponent num = drop(f, "Num", 60, 60), vis = drop(f, "Vis", 260, 60);
		connect(f, num, vis, ' ');
		Point in = body(num);
		click(f, in, 0, 1);
		// A shift-click adds vis to the selection that the earlier click started.
		click(f, body(vis), InputEvent.SHIFT_MASK, 1);
		assertEquals(2, p.getSelection().size());
		// A click on empty canvas clears the selection.
		click(f, new Point(300, 300), 0, 1);
		assertEquals(0, p.getSelection().size());
		// The band from (1, 1) to (400, 150) covers both modules.
		drag(f, new Point(1, 1), new Point(400, 150));
		assertEquals(2, p.getSelection().size());
		Point was = num.getLocation();
		// Dragging by (100, 200) moves both the component and the stored location, and undo
		// restores both.
		drag(f, in, new Point(in.x + 100, in.y + 200));
		assertEquals(new Point(was.x + 100, was.y + 200), am.getLocationMap().get("Num"));
		f.miUndo.doClick();
		assertEquals(was, num.getLocation());
		assertEquals(was, am.getLocationMap().get("Num"));
		click(f, in, 0, 1);
		// Backspace deletes the selected Num, which leaves Vis with no input pipe; undo reconnects
		// it.
		p.keyReleased(new KeyEvent(p, 0, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
		assertEquals(1, am.getModules().size());
		assertNull(vis.getModule().getInputPipes()[0]);
		f.miUndo.doClick();
		assertSame(num.getModule(), parent(vis));
		click(f, in, 0, 1);
		// The pasted copy is aliased Num1 and sits 20 px right of and 20 px below the original.
		f.handleMenuItem(f.miCopy);
		f.miPaste.doClick();
		assertEquals(new Point(was.x + 20, was.y + 20), am.getLocationMap().get("Num1"));
		f.miUndo.doClick();
		click(f, in, 0, 1);
		click(f, new Point(in.x, num.getY() + 5), 0, 1);
		// Three renames in turn: "" is refused as empty, "Vis" as taken, and "First" is accepted.
		// Each wait lasts until the title text field appears as child 1, and setting the editor to
		// null commits the text.
		String[] names = {"", "Vis", "First"};
		String[] refusals = {"No Name: Module names can not be zero length.",
				"Name Taken: That module name is already taken."};
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				p.setTitleEditComponent((ncsa.d2k.gui.modules.TitledModuleComponent) num);
			for (int j = 0; j < 40 && num.getComponentCount() == 1; j++)
				Thread.sleep(50);
			((JTextField) num.getComponent(1)).setText(names[i]);
			p.setTitleEditComponent(null);
			if (i < 2)
				waitFor(refusals[i]);
		}
		// After the rename, the module and its location are stored under the new alias.
		assertSame(num.getModule(), am.getModules().get("First"));
		assertEquals(num.getLocation(), am.getLocationMap().get("First"));
		f.dispose();
	}

	@Test
	void runsWithOverlayMakesIconsClearsThemAndAborts() throws Exception {
		AppFrame f = frame();
		ModuleComponent num = drop(f, "Num", 60, 60), twice = drop(f, "Twice", 260, 60),
				train = drop(f, "Train", 460, 60), num1 = drop(f, "Num", 60, 200), vis = drop(f, "Vis", 260, 200);
		connect(f, num, twice, ' ');
		connect(f, twice, train, ' ');
		connect(f, num1, vis, ' ');
		// A double-click opens Num's property frame, which the next line fetches.
		click(f, body(num), 0, 2);
		ModulePropertyFrame pf = ModulePropertyFrame.getModulePropertyFrame("Num", num.getModule(),
				f.getAgendaPanel());
		for (int i = 0; i < 40 && !pf.isVisible(); i++)
			Thread.sleep(50);
		((JTextField) pf.getContentPane().getComponent(0).getComponentAt(150, 5)).setText("3");
		((JButton) pf.getContentPane().getComponent(1)).doClick();
		// While running, the menu item reads "Abort Itinerary" and an overlay covers the canvas.
		f.handleMenuItem(f.miRun);
		assertEquals("Abort Itinerary", f.miRun.getText());
		assertNotNull(f.scroller.overlay);
		// "twice 3" is the last value, which comes from the new count.
		waitFor("twice 3");
		for (int i = 0; i < 100 && f.miRun.getText() != "Run Itinerary"; i++)
			Thread.sleep(50);
		assertNull(f.scroller.overlay);
		// Train fires once per value, so 3 model entries are recorded.
		assertEquals(3, f.clearModelsAction.size());
		assertEquals(2, f.outputsFrame.getScrollable().getComponentCount());
		ModelsIcon v = (ModelsIcon) f.outputsFrame.getScrollable().getComponent(0);
		v.actionPerformed(new ActionEvent(this, 0, "Open"));
		Frame[] frames = Frame.getFrames();
		assertEquals("Vis", frames[frames.length - 1].getTitle());
		v.actionPerformed(new ActionEvent(this, 0, "Delete"));
		assertEquals(1, f.clearVisAction.size());
		// The actions' keys are file paths; clearing both removes their icons and their files.
		Object[] files = {f.clearModelsAction.keySet().iterator().next(), f.clearVisAction.keySet().iterator().next()};
		f.clearModelsAction.actionPerformed(null);
		f.clearVisAction.actionPerformed(null);
		assertEquals(0, f.modelsFrame.getScrollable().getComponentCount() + f.clearVisAction.size());
		assertFalse(new File((String) files[0]).exists() || new File((String) files[1]).exists());
		// With twice now sleeping 5000 ms, the second miRun acts as an abort, and the run must end
		// within about 7 s with no models kept.
		twice.getModule().getClass().getField("ms").setLong(twice.getModule(), 5000);
		f.handleMenuItem(f.miRun);
		f.handleMenuItem(f.miRun);
		for (int i = 0; i < 140 && f.isRunning(); i++)
			Thread.sleep(50);
		assertFalse(f.isRunning());
		assertEquals(0, f.clearModelsAction.size());
		f.dispose();
	}

	@Test
	void savesAndLoadsTheItineraryWithItsMachines() throws Exception {
		AppFrame f = frame();
		ModuleComponent num = drop(f, "Num", 60, 60), vis = drop(f, "Vis", 260, 60);
		connect(f, num, vis, ' ');
		AgendaManager am = f.getAgendaPanel().getAgendaManager();
		am.setAnnotation("Saved.");
		// Adds a machine row in the neighborhood editor and picks the second choice in its combo;
		// after loading, the proximity holds Vis.
		NeighborhoodEditor ne = new NeighborhoodEditor(am, f.getAgendaPanel());
		((JButton) ((java.awt.Container) ne.getComponent(0)).getComponent(4)).doClick();
		Component rows = ((javax.swing.JScrollPane) ne.getComponent(1)).getViewport().getView();
		((JComboBox) ((java.awt.Container) ((java.awt.Container) rows).getComponent(0)).getComponent(3))
				.setSelectedIndex(1);
		File file = new File(UserPreferences.thisPreference.getItineraryPath(), "saved");
		// The save is given a name without extension, and the load opens "saved.itn", so saving
		// appends .itn; Save is disabled afterwards.
		f.saveOrLoad(true, file);
		assertFalse(f.save.isEnabled());
		f.saveOrLoad(false, new File(file.getPath() + ".itn"));
		AgendaManager back = f.getAgendaPanel().getAgendaManager();
		// The reloaded manager keeps the locations, the Num → Vis link, the annotation and the
		// proximity, and the panel shows both modules.
		assertEquals(am.getLocationMap(), back.getLocationMap());
		assertEquals("Num", ((SystemModule) back.getModules().get("Vis")).getParents()[0].getAlias());
		assertEquals("Saved.", back.getAnnotation());
		assertTrue(((Proximity) back.getProximities().get(0)).hasModule("Vis"));
		assertEquals(2, f.getAgendaPanel().getComponentCount());
		f.dispose();
	}

	@Test
	void reloadShowsModuleClassesCompiledAfterTheStart() throws Exception {
		AppFrame f = frame();
		// Late is compiled after the frame exists, and the palette's reload button brings it into
		// the tree.
		TestModules.compile(modules, "tk.Late", module("Late", "ComputeModule", "", "", "public void doit() {}"));
		f.reload.doClick();
		assertNotNull(find(f.modulePalette.getTree(), ModulesClassLoader.classLoader.loadClass("tk.Late")));
		f.dispose();
	}
}
