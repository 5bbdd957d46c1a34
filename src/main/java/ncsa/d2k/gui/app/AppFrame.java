/*
 * Builds a toolkit window around one itinerary canvas and sends toolbar and menu actions to it.
 * The constructor lays out the split panes and calls setAgenda, which makes the canvas and
 * registers this window as the agenda's listener. When asked, it also adds the menus, and the
 * first window made creates the shared console. Loading a file calls setAgenda again, which
 * replaces the canvas. Subclasses supply the buttons, the undo manager setup and the handling of
 * every menu item that actionPerformed does not take itself.
 */
package ncsa.d2k.gui.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionListener;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.core.ModuleStates;
import ncsa.d2k.core.agendalisteners.AgendaListener;
import ncsa.d2k.core.agendalisteners.ModelListener;
import ncsa.d2k.core.agendalisteners.VisualizationListener;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.modules.agenda.ItineraryModule;
import ncsa.d2k.gui.ApplicationInterface;
import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.gui.app.actions.ClearModelsAction;
import ncsa.d2k.gui.app.actions.ClearVisAction;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;
import ncsa.d2k.gui.modules.ModuleComponent;
import ncsa.d2k.gui.tree.ModuleTree;
import ncsa.d2k.preferences.UserPreferences;
import ncsa.gui.ImageButton;
import ncsa.gui.ImageToggleButton;
import ncsa.gui.undoable.UndoableActionManager;
import ncsa.util.AccumulatorOutputStream;

/**
 * A toolkit window: the module palette and the information of the selected
 * module on the left; the toolbar, the itinerary canvas, the models and
 * visualizations of the runs, and the console on the right.
 */
public abstract class AppFrame extends JD2KFrame implements ActionListener,
		TreeSelectionListener, ApplicationInterface, AgendaListener, ModelListener,
		VisualizationListener {

	/** Shows what is printed to System.out and System.err; in one window at a time. */
	static Console console;
	/** The open toolkit windows. */
	static Vector windows = new Vector();

	/**
	 * The check box items start from the saved user preferences. An item gets this frame as its
	 * listener only when setupMenus puts it in a menu, so in a window without menus the items are
	 * never shown or wired.
	 */
	JMenuItem miLoad = new JMenuItem("Load Itinerary..."), miSave = new JMenuItem("Save Itinerary..."),
			miPrint = new JMenuItem("Print..."), miPublishModules = new JMenuItem("Publish Modules"),
			miReload = new JMenuItem("Reload Module Classes"), miPreferences = new JMenuItem("Preferences..."),
			miQuit = new JMenuItem("Quit"), miUndo = new JMenuItem("Undo"), miRedo = new JMenuItem("Redo"),
			miClear = new JMenuItem("Delete"), miCopy = new JMenuItem("Copy"), miPaste = new JMenuItem("Paste"),
			miAnnot = new JMenuItem("Annotation..."),
			miSnapGrid = new JCheckBoxMenuItem("Snap to Grid", UserPreferences.thisPreference.getSnapGrid()),
			miShowGrid = new JCheckBoxMenuItem("Show Grid", UserPreferences.thisPreference.getShowGrid()),
			miShowLegend = new JMenuItem("Legend"),
			miShowMachineUsage = new JCheckBoxMenuItem("Show Machine Usage",
					UserPreferences.thisPreference.getShowRunstats()),
			miSaveConsole = new JMenuItem("Save Console..."), miClearConsole = new JMenuItem("Clear Console"),
			miRun = new JMenuItem("Run Itinerary"), miEditProx = new JMenuItem("Proximity Editor..."),
			miNewModule = new JMenuItem("New Module"), miEditModule = new JMenuItem("Edit Module..."),
			miEditSelectedModule = new JMenuItem("Edit Selected Module"), miHelp = new JMenuItem("Help"),
			miFaq = new JMenuItem("FAQ"), miAbout = new JMenuItem("About D2K");
	/**
	 * Stays null in windows built without menus.
	 */
	JMenu editMenu;
	ImageToggleButton select, fanin, fanout, current;
	ImageButton annot, save, load, reload;
	Scroller scroller = new Scroller();
	IconPane modelsFrame = new IconPane("Models"), outputsFrame = new IconPane("Visualizations");
	ClearModelsAction clearModelsAction;
	ClearVisAction clearVisAction;
	ModuleTree modulePalette = new ModuleTree(this);
	/** The item last selected in the palette. */
	Object selectedObject;
	/** The information of the selected module. */
	JEditorPane info = new JEditorPane("text/html", "");

	/**
	 * Replaced by each call to setAgenda.
	 */
	private MutableAgendaPanel panel;
	private UndoableActionManager undoManager;
	/**
	 * Holds the canvas area above and the console below.
	 */
	private JSplitPane bottom;

	public AppFrame() {
		this(new AgendaManager(ModulesClassLoader.classLoader));
	}

	public AppFrame(AgendaManager am) {
		this(am, "D2K");
	}

	public AppFrame(AgendaManager am, String name) {
		this(am, name, true);
	}

	/** A window editing the itinerary nested in an itinerary module; it has no menu bar yet. */
	public AppFrame(ItineraryModule im, AgendaManager am) {
		// Built with menus=false, so setupMenus never runs for this window.
		this(am, im.getAlias(), false);
	}

	private AppFrame(AgendaManager am, String name, boolean menus) {
		super(name);
		// Both subclass hooks run inside this constructor, before any subclass field initializer:
		// this one directly, and setupUndoManager through setAgenda. The buttons must exist at
		// this point because the toolbar array reads them.
		setupBasicButtons();
		JToolBar tools = new JToolBar();
		Component[] b = {select, fanin, fanout, annot, save, load, reload};
		for (int i = 0; i < b.length; i++)
			tools.add(b[i]);
		info.setEditable(false);
		JSplitPane icons = new JSplitPane(JSplitPane.VERTICAL_SPLIT, modelsFrame, outputsFrame);
		icons.setDividerLocation(250);
		JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroller, icons);
		// A resize weight of 1 gives all extra space to the canvas, so the icon panes and, below,
		// the console keep their size.
		right.setResizeWeight(1);
		// The lower half starts empty; resetConsole puts the shared console there.
		bottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT, right, null);
		bottom.setResizeWeight(1);
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, modulePalette, new JScrollPane(info));
		left.setDividerLocation(350);
		JPanel main = new JPanel(new BorderLayout());
		main.add(tools, BorderLayout.NORTH);
		main.add(bottom);
		JSplitPane all = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, main);
		all.setDividerLocation(220);
		getContentPane().add(all);
		setAgenda(am);
		if (menus)
			setJMenuBar(setupMenus());
		// One console serves all windows. Only the first window creates and shows it; another
		// window shows it only when resetConsole is called on that window.
		if (console == null) {
			console = new Console();
			resetConsole();
		}
		// Stays in windows until processWindowEvent sees a closing or closed event.
		windows.add(this);
		setSize(1100, 750);
	}

	/** Show an itinerary in this window. */
	void setAgenda(AgendaManager am) {
		// Before the swap, the old canvas closes its nested itinerary windows and discards its
		// agenda manager.
		if (panel != null) {
			panel.closeNestedItnFrames();
			panel.discardAgendaManager();
		}
		// The canvas enables the Save button on every change; saveOrLoad disables it again after a
		// successful save.
		panel = new MutableAgendaPanel(am, this) {
			public void setChanged() {
				super.setChanged();
				save.setEnabled(true);
			}
		};
		am.addAgendaListener(this);
		am.addModelListener(this);
		am.addVisualizationListener(this);
		scroller.setViewportView(panel);
		setupUndoManager();
	}

	protected abstract void setupBasicButtons();

	protected abstract void setupUndoManager();

	protected abstract void handleMenuItem(JMenuItem item);

	/** @return the menu bar; every item sends its actions here. */
	JMenuBar setupMenus() {
		JMenuBar bar = new JMenuBar();
		// A null entry in an item array becomes a separator.
		menu(bar, "File", new JMenuItem[] {miLoad, miSave, null, miPrint, miPublishModules, miReload, null,
				miPreferences, miQuit});
		editMenu = menu(bar, "Edit", new JMenuItem[] {miUndo, miRedo, null, miClear, miCopy, miPaste, null,
				miAnnot});
		// These two items take their text and action from clearModelsAction and clearVisAction, so
		// both must be set before setupMenus runs. menu also adds this frame as a listener, so
		// handleMenuItem receives these events as well.
		menu(bar, "View", new JMenuItem[] {miSnapGrid, miShowGrid, miShowLegend, miShowMachineUsage, null,
				new JMenuItem(clearModelsAction), new JMenuItem(clearVisAction), null, miSaveConsole,
				miClearConsole});
		menu(bar, "Run", new JMenuItem[] {miRun, miEditProx});
		menu(bar, "Modules", new JMenuItem[] {miNewModule, miEditModule, miEditSelectedModule});
		menu(bar, "Help", new JMenuItem[] {miHelp, miFaq, null, miAbout});
		int[] keys = {KeyEvent.VK_Z, KeyEvent.VK_Y, KeyEvent.VK_C, KeyEvent.VK_V};
		JMenuItem[] items = {miUndo, miRedo, miCopy, miPaste};
		// The bound of 4 matches both arrays: Ctrl+Z undo, Ctrl+Y redo, Ctrl+C copy, Ctrl+V paste.
		for (int i = 0; i < 4; i++)
			items[i].setAccelerator(KeyStroke.getKeyStroke(keys[i], InputEvent.CTRL_MASK));
		miPaste.setEnabled(false);
		miEditSelectedModule.setEnabled(false);
		return bar;
	}

	private JMenu menu(JMenuBar bar, String name, JMenuItem[] items) {
		JMenu m = new JMenu(name);
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				m.addSeparator();
			} else {
				m.add(items[i]);
				items[i].addActionListener(this);
			}
		}
		bar.add(m);
		return m;
	}

	/**
	 * Any source that is not a tool, annotation, save, load or reload control is cast to JMenuItem
	 * and passed to handleMenuItem.
	 */
	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		if (s == select || s == fanin || s == fanout)
			setSelectedTool(s == select ? 1 : s == fanin ? 2 : 3);
		else if (s == annot)
			showAnnotationEditor();
		else if (s == save || s == miSave || s == load || s == miLoad) {
			JFileChooser fc = new JFileChooser(UserPreferences.thisPreference.getItineraryPath());
			// Both dialogs start in the preferred itinerary folder; a cancelled dialog does
			// nothing.
			boolean saving = s == save || s == miSave;
			if ((saving ? fc.showSaveDialog(this) : fc.showOpenDialog(this)) == JFileChooser.APPROVE_OPTION)
				saveOrLoad(saving, fc.getSelectedFile());
		} else if (s == reload || s == miReload) {
			ModulesClassLoader.reload();
			modulePalette.reload();
		} else
			handleMenuItem((JMenuItem) s);
	}

	/** Save the itinerary to a file (.itn is added if missing), or load one in its place. */
	void saveOrLoad(boolean saving, File f) {
		try {
			if (saving) {
				// Example: "run" becomes "run.itn" and "run.itn" is kept. The test is case
				// sensitive, so "run.ITN" becomes "run.ITN.itn".
				if (!f.getName().endsWith(".itn"))
					f = new File(f.getPath() + ".itn");
				panel.getAgendaManager().save(f);
				save.setEnabled(false);
				modulePalette.reload();
			} else
				setAgenda(new AgendaManager(f, ModulesClassLoader.classLoader));
			setTitle(f.getName());
		} catch (Exception e) {
			D2KErrorHandler.showDialog(e, saving ? "Could Not Save" : "Could Not Load");
		}
	}

	public MutableAgendaPanel getAgendaPanel() {
		return panel;
	}

	/**
	 * Detaches the old manager from the Undo and Redo items, then returns the new one without
	 * attaching it to them.
	 */
	public UndoableActionManager getNewUndoableActionManager() {
		miUndo.removeActionListener(undoManager);
		miRedo.removeActionListener(undoManager);
		undoManager = new UndoableActionManager();
		return undoManager;
	}

	public UndoableActionManager getUndoableActionManager() {
		return undoManager;
	}

	public void setSelectedTool(int tool) {
		panel.setCurrentTool(tool);
		// Exactly one button ends up selected. For current, any tool other than 1 or 2 counts as
		// fan-out.
		current = tool == 1 ? select : tool == 2 ? fanin : fanout;
		select.setSelected(tool == 1);
		fanin.setSelected(tool == 2);
		fanout.setSelected(tool == 3);
	}

	/** Show the information of a module; it may be called off the event thread. */
	public void setInfoContent(SystemModule m) {
		// The heading uses the alias, else the module name, else the class name, whichever is not
		// null first; a null module gives an empty pane.
		String t = m == null ? null : m.getAlias() != null ? m.getAlias()
				: m.getModuleName() != null ? m.getModuleName() : m.getClass().getName();
		final String text = m == null ? "" : "<h3>" + t + "</h3>" + m.getModuleInfo() + "<p><b>Inputs:</b> "
				+ Arrays.asList(m.getInputTypes()) + "<br><b>Outputs:</b> " + Arrays.asList(m.getOutputTypes());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				info.setText(text);
			}
		});
	}

	/** Run the itinerary; the Run menu item aborts it until it is done. */
	public void runAgenda() {
		final AgendaManager am = panel.getAgendaManager();
		miRun.setText("Abort Itinerary");
		am.runAgenda();
		if (UserPreferences.thisPreference.getShowRunstats())
			setupMachineVis(am);
		// Every 200 ms the timer repaints the canvas so the overlay shows fresh states. Once the
		// agenda stops running, the timer stops itself, removes the overlay and restores the Run
		// label.
		new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scroller.repaint();
				if (!am.isRunning()) {
					((Timer) e.getSource()).stop();
					scroller.setOverlay(null);
					miRun.setText("Run Itinerary");
				}
			}
		}).start();
	}

	public void abortRun() {
		panel.getAgendaManager().abortAgenda();
	}

	public boolean isRunning() {
		return panel.getAgendaManager().isRunning();
	}

	/** Show under each module how often it fired and whether it runs now. */
	public void setupMachineVis(final AgendaManager am) {
		// Scroller paints the overlay in scroller coordinates, so each module's point is converted
		// from canvas coordinates, and states are looked up by alias on every paint.
		scroller.setOverlay(new JComponent() {
			public void paint(Graphics g) {
				HashMap states = am.getModuleStates();
				Component[] cs = panel.getComponents();
				for (int i = 0; i < cs.length; i++) {
					ModuleStates s = (ModuleStates) states.get(((ModuleComponent) cs[i]).getModule().getAlias());
					Point p = SwingUtilities.convertPoint(panel, cs[i].getX() + 4, cs[i].getY()
							+ cs[i].getHeight(), scroller);
					// A module with no state gets no label. Example: a component at (40, 60) that
					// is 50 high gets a 100 by 14 box at canvas point (44, 110).
					if (s == null)
						continue;
					boolean on = s.getState() == ModuleStates.RUNNING;
					g.setColor(on ? Color.green : Color.lightGray);
					g.fillRect(p.x, p.y, 100, 14);
					g.setColor(Color.black);
					g.drawString((on ? "running, " : "idle, ") + s.getFirings() + " fired", p.x + 2, p.y + 11);
				}
			}
		});
	}

	public void showAnnotationEditor() {
		AgendaManager am = panel.getAgendaManager();
		JTextArea t = new JTextArea(am.getAnnotation(), 10, 40);
		// Cancel leaves the annotation as it was. OK stores the text and calls setChanged, which
		// also enables Save.
		if (JOptionPane.showConfirmDialog(this, new JScrollPane(t), "Annotation",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			am.setAnnotation(t.getText());
			panel.setChanged();
		}
	}

	/** Show the console in this window. */
	public void resetConsole() {
		// A component has only one parent, so this moves the shared console out of any other
		// window; validate then lays out the change.
		bottom.setBottomComponent(console);
		validate();
	}

	protected void processWindowEvent(WindowEvent e) {
		// Either event removes this window; a second removal does nothing because the window is
		// already gone from the Vector.
		if (e.getID() == WindowEvent.WINDOW_CLOSING || e.getID() == WindowEvent.WINDOW_CLOSED)
			windows.remove(this);
		super.processWindowEvent(e);
	}

	/** The scroll pane of the canvas, with an overlay painted over it. */
	static class Scroller extends JScrollPane {
		Component overlay;

		void setOverlay(Component c) {
			overlay = c;
			repaint();
		}

		public void paint(Graphics g) {
			super.paint(g);
			// Painting after super puts the overlay above the viewport and the scroll bars.
			if (overlay != null)
				overlay.paint(g);
		}
	}

	/** A pane of the icons of the models or the visualizations of the runs. */
	static class IconPane extends JPanel {
		private Box icons = Box.createVerticalBox();

		IconPane(String title) {
			super(new BorderLayout());
			setPreferredSize(new Dimension(180, 200));
			setBorder(BorderFactory.createTitledBorder(title));
			add(new JScrollPane(icons));
		}

		Container getScrollable() {
			return icons;
		}

		Container getContentPane() {
			return this;
		}
	}

	/** Shows what is printed to System.out and System.err. */
	static class Console extends JScrollPane implements ActionListener {
		JTextArea text = new JTextArea(8, 60);
		private AccumulatorOutputStream out = new AccumulatorOutputStream();

		Console() {
			setViewportView(text);
			text.setEditable(false);
			if (UserPreferences.thisPreference.getUseConsole()) {
				// With the console preference on, System.out and System.err both go into the
				// accumulator with auto flush; otherwise nothing reaches the text area.
				PrintStream ps = new PrintStream(out, true);
				System.setOut(ps);
				System.setErr(ps);
			}
			// Every 250 ms actionPerformed moves the accumulated output into the text area.
			new Timer(250, this).start();
		}

		/** Show what was printed since the last time. */
		public void actionPerformed(ActionEvent e) {
			// A null list counts as nothing printed. The byte chunks are joined, then decoded with
			// the platform charset.
			ArrayList l = out.getOutput();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; l != null && i < l.size(); i++)
				b.write((byte[]) l.get(i), 0, ((byte[]) l.get(i)).length);
			// Appends rather than replaces, so the text grows until clear is called.
			text.append(b.toString());
		}

		void save() {
			JFileChooser fc = new JFileChooser();
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					// Writes with the default charset; any failure shows an error dialog.
					FileWriter w = new FileWriter(fc.getSelectedFile());
					w.write(text.getText());
					w.close();
				} catch (Exception e) {
					D2KErrorHandler.showDialog(e, "Could Not Save");
				}
			}
		}

		void clear() {
			// Clears only what is shown; output still waiting in the accumulator appears on the
			// next tick.
			text.setText("");
		}
	}
}
