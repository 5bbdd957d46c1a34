package ncsa.d2k.gui.canvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.Timer;

import ncsa.d2k.core.modules.FanModule;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.pipes.Pipe;
import ncsa.d2k.gui.ApplicationInterface;
import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.gui.listeners.SnapToGridListener;
import ncsa.d2k.gui.modules.EditModuleComponent;
import ncsa.d2k.gui.modules.ModuleComponent;
import ncsa.d2k.gui.modules.ModuleComponentFactory;
import ncsa.d2k.gui.modules.SelectableModuleComponent;
import ncsa.d2k.gui.modules.TitledModuleComponent;
import ncsa.d2k.preferences.UserPreferences;
import ncsa.gui.undoable.Function;

/**
 * The canvas of an itinerary: a component for each module, placed where the
 * itinerary's location map says, and lines for the connections. Changes made
 * here go to the itinerary's agenda at once.
 */
public class ModuleManagerPanel extends JPanel implements Printable {

	protected ApplicationInterface gui;
	/** The module components, keyed by alias. */
	protected HashMap guiTable = new HashMap();
	protected boolean changed_flag;
	/** The output port the mouse is over. */
	protected Component typeSelectedComponent;
	/** The connection being drawn, from and to; null when none is. */
	public Point[] dragLine;

	private AgendaManager agenda;
	private Timer editTimer;

	public ModuleManagerPanel(AgendaManager am, ApplicationInterface gui) {
		super(null);
		agenda = am;
		this.gui = gui;
		setBackground(Color.white);
		Iterator it = am.getModules().values().iterator();
		while (it.hasNext()) {
			SystemModule m = (SystemModule) it.next();
			Point p = (Point) am.getLocationMap().get(m.getAlias());
			createModuleComponent(m, p == null ? new Point(10, 10) : p, false);
		}
	}

	public AgendaManager getAgendaManager() {
		return agenda;
	}

	public void setChanged() {
		changed_flag = true;
	}

	/**
	 * Make the component of a module, at a place. The component of a module of
	 * the itinerary (not new) is shown at once.
	 */
	public ModuleComponent createModuleComponent(SystemModule m, Point p, boolean isNew) {
		ModuleComponent c = ModuleComponentFactory.createComponent(m, (MutableAgendaPanel) this);
		c.setLocation(p);
		if (!isNew)
			show(c);
		return c;
	}

	private void show(ModuleComponent c) {
		String alias = c.getModule().getAlias();
		((TitledModuleComponent) c).setTitle(alias);
		guiTable.put(alias, c);
		agenda.getLocationMap().put(alias, c.getLocation());
		add(c, 0);
		revalidate();
		repaint();
	}

	/** Add a module to the itinerary, where its alias is made unique, and show it. */
	public void addModuleComponent(EditModuleComponent c) {
		agenda.addModule(c.getModule());
		show(c);
		setChanged();
	}

	/** Remove a module and its connections from the itinerary and the canvas. */
	public void removeModuleComponent(EditModuleComponent c) {
		((MutableAgendaPanel) this).unselectComponent(c);
		guiTable.remove(c.getModule().getAlias());
		agenda.removeModule(c.getModule());
		remove(c);
		setChanged();
		revalidate();
		repaint();
	}

	/** Move a module component and keep its place in the itinerary. */
	public void moveComponent(Component c, Point p) {
		c.setLocation(p);
		agenda.getLocationMap().put(((ModuleComponent) c).getModule().getAlias(), p);
		setChanged();
		revalidate();
		repaint();
	}

	/** @return an undoable disconnection of an output, done already. */
	public Function disconnectComponents(EditModuleComponent comp, int output) {
		ConnectFunction f = new ConnectFunction(this);
		Pipe p = comp.getModule().getOutputPipes()[output];
		try {
			f.link(false, comp.getModule(), output, p.getSink(), p.getSinkIndex());
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * Connect an output to the input port at target, as the tool says; undoable.
	 * The select tool (1) replaces a connection of either port; fan-in (2)
	 * joins a connected input and fan-out (3) a connected output to the new
	 * connection through an inserted FanModule. A connected output dropped
	 * off any input with the select tool is disconnected.
	 * @throws Exception if the types do not match or a port is taken
	 */
	public void connect(EditModuleComponent from, int out, Component target, int tool)
			throws Exception {
		SystemModule p = from.getModule();
		Pipe op = p.getOutputPipes()[out];
		if (!(target instanceof ModuleComponent.Port) || !((ModuleComponent.Port) target).input) {
			if (op != null && tool == 1)
				disconnectComponents(from, out).doit();
			return;
		}
		ModuleComponent to = (ModuleComponent) target.getParent();
		SystemModule c = to.getModule();
		int in = ((ModuleComponent.Port) target).index;
		Pipe ip = c.getInputPipes()[in];
		boolean fanOut = tool == 3 && op != null;
		boolean fanIn = tool == 2 && ip != null;
		ConnectFunction f = new ConnectFunction(this);
		try {
			if (op != null && (tool == 1 || fanOut))
				f.link(false, p, out, op.getSink(), op.getSinkIndex());
			if (ip != null && (tool == 1 || fanIn))
				f.link(false, ip.getSource(), ip.getSourceIndex(), c, in);
			f.link(true, p, out, c, in);
			if (fanOut || fanIn) {
				f.link(false, p, out, c, in);
				Point a = from.getLocation();
				Point b = to.getLocation();
				EditModuleComponent fc = (EditModuleComponent) createModuleComponent(new FanModule(),
						new Point((a.x + b.x) / 2, Math.max(a.y, b.y) + 60), true);
				SystemModule fan = fc.getModule();
				f.add(new AddNodeFunction(null, fc, (MutableAgendaPanel) this));
				if (fanOut) {
					f.link(true, p, out, fan, 0);
					f.link(true, fan, 0, op.getSink(), op.getSinkIndex());
					f.link(true, fan, 1, c, in);
				} else {
					f.link(true, ip.getSource(), ip.getSourceIndex(), fan, 0);
					f.link(true, p, out, fan, 1);
					f.link(true, fan, 0, c, in);
				}
			}
		} catch (Exception e) {
			f.undo();
			throw e;
		}
		f.doit();
	}

	/** A run of the itinerary ended. */
	public void executionComplete() {
		repaint();
	}

	public Dimension getPreferredSize() {
		Dimension d = new Dimension(400, 300);
		Component[] cs = getComponents();
		for (int i = 0; i < cs.length; i++) {
			d.width = Math.max(d.width, cs[i].getX() + cs[i].getWidth() + 50);
			d.height = Math.max(d.height, cs[i].getY() + cs[i].getHeight() + 50);
		}
		return d;
	}

	/** Paint the grid if it is shown, then the connections. */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.lightGray);
		for (int i = 0; UserPreferences.thisPreference.getShowGrid()
				&& i < Math.max(getWidth(), getHeight()); i += SnapToGridListener.GRID) {
			g.drawLine(i, 0, i, getHeight());
			g.drawLine(0, i, getWidth(), i);
		}
		g.setColor(Color.black);
		Iterator it = guiTable.values().iterator();
		while (it.hasNext()) {
			ModuleComponent c = (ModuleComponent) it.next();
			Pipe[] ps = c.getModule().getOutputPipes();
			for (int i = 0; i < ps.length; i++) {
				ModuleComponent k = ps[i] == null || ps[i].getSink() == null ? null
						: (ModuleComponent) guiTable.get(ps[i].getSink().getAlias());
				if (k != null)
					line(g, c.portCenter(false, i), k.portCenter(true, ps[i].getSinkIndex()));
			}
		}
		if (dragLine != null)
			line(g, dragLine[0], dragLine[1]);
	}

	private void line(Graphics g, Point a, Point b) {
		g.drawLine(a.x, a.y, b.x, b.y);
		g.fillOval(b.x - 3, b.y - 3, 6, 6);
	}

	/**
	 * A click on the title of a selected module starts editing it, unless a
	 * second click comes soon.
	 */
	protected void processMouseEvent(MouseEvent e) {
		final Component c = getComponentAt(e.getPoint());
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			if (editTimer != null)
				editTimer.stop();
			if (e.getClickCount() == 1 && !e.isShiftDown() && !e.isControlDown()
					&& c instanceof SelectableModuleComponent
					&& ((SelectableModuleComponent) c).getSelected()
					&& e.getY() < c.getY() + ModuleComponent.TOP) {
				editTimer = new Timer(600, new ActionListener() {
					public void actionPerformed(ActionEvent a) {
						((MutableAgendaPanel) ModuleManagerPanel.this)
								.setTitleEditComponent((TitledModuleComponent) c);
					}
				});
				editTimer.setRepeats(false);
				editTimer.start();
			}
		}
		super.processMouseEvent(e);
	}

	/** Show the colour of the ports of each type on the canvas. */
	public void doLegend(JMenuItem item) {
		TreeSet types = new TreeSet();
		Iterator it = guiTable.values().iterator();
		while (it.hasNext()) {
			SystemModule m = ((ModuleComponent) it.next()).getModule();
			types.addAll(java.util.Arrays.asList(m.getInputTypes()));
			types.addAll(java.util.Arrays.asList(m.getOutputTypes()));
		}
		JPanel p = new JPanel(new GridLayout(0, 1));
		it = types.iterator();
		while (it.hasNext()) {
			String t = (String) it.next();
			JLabel l = new JLabel(" " + t + " ");
			l.setOpaque(true);
			l.setBackground(ModuleComponent.colorOf(t));
			p.add(l);
		}
		JFrame f = new JD2KFrame("Legend");
		f.getContentPane().add(p);
		f.pack();
		f.setVisible(true);
	}

	public PageFormat getPageFormat(PrinterJob pj) {
		PageFormat pf = pj.defaultPage();
		pf.setOrientation(PageFormat.LANDSCAPE);
		return pf;
	}

	/** Print the canvas on one page, made smaller if it does not fit. */
	public int print(Graphics g, PageFormat pf, int page) {
		if (page > 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double s = Math.min(1, Math.min(pf.getImageableWidth() / getWidth(),
				pf.getImageableHeight() / getHeight()));
		g2.scale(s, s);
		printAll(g2);
		return PAGE_EXISTS;
	}
}
