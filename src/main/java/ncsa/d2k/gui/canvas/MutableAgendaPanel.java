/*
 * Editable canvas for an itinerary of modules: it accepts modules dropped from the module tree,
 * pastes copied modules, and handles selection, renaming of module titles and tool switching from
 * the keyboard. While amListening is true the panel processes its own mouse events. A drag hands
 * the rest of the gesture either to a listener supplied by the pressed component or to an
 * AreaSelectListener; attachListener turns off the panel's own mouse processing until
 * detachListener turns it back on. The selection lives in the DeleteNodesAction, which each select
 * and unselect helper updates together with the component's selected flag and the GUI's info area.
 * New nodes are added by running an AddNodeFunction with the GUI's undoable action manager.
 */
package ncsa.d2k.gui.canvas;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.core.modules.FanModule;
import ncsa.d2k.core.modules.ModelModule;
import ncsa.d2k.core.modules.Module;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.modules.agenda.ItineraryModule;
import ncsa.d2k.gui.ApplicationInterface;
import ncsa.d2k.gui.DragAndDropData;
import ncsa.d2k.gui.DragAndDropModules;
import ncsa.d2k.gui.ModulePropertyFrame;
import ncsa.d2k.gui.app.ActionableFrame;
import ncsa.d2k.gui.app.NestedItnEditorFrame;
import ncsa.d2k.gui.listeners.AreaSelectListener;
import ncsa.d2k.gui.listeners.Provider;
import ncsa.d2k.gui.listeners.SnapToGridListener;
import ncsa.d2k.gui.modules.EditModuleComponent;
import ncsa.d2k.gui.modules.ModuleComponent;
import ncsa.d2k.gui.modules.ModuleComponentFactory;
import ncsa.d2k.gui.modules.SelectableModuleComponent;
import ncsa.d2k.gui.modules.TitledModuleComponent;
import ncsa.d2k.gui.tree.ModuleTree;
import ncsa.d2k.util.Utilities;
import ncsa.gui.undoable.Function;
import ncsa.gui.undoable.UndoableActionManager;

public class MutableAgendaPanel extends ModuleManagerPanel
		implements DropTargetListener, KeyListener, FocusListener {

	/**
	 * Holds the selection map; the helpers below put and remove components in it, and the Delete
	 * key runs its actionPerformed.
	 */
	protected DeleteNodesAction dna = null;

	// keep track of the current tool.
	int mousingFunction = 1;
	/**
	 * Set on MOUSE_PRESSED to the direct child under the cursor, or the panel itself; a later drag
	 * uses it to choose between a component-supplied listener and area selection, and
	 * detachListener clears it.
	 */
	Component pressedComponent = null;
	/**
	 * Press point in panel coordinates, passed to Provider.getMouseListener so the drag listener
	 * knows where the gesture began.
	 */
	Point pressedCoordinate = null;
	/**
	 * False while an attached listener owns the gesture or a connect-error dialog is open;
	 * volatile because the dialog thread sets it back to true.
	 */
	volatile boolean amListening = true;
	DropTarget dropTarg = null;
	/**
	 * Image drawn by paintComponent during a drag; null means nothing extra is drawn.
	 */
	Image dragImage = null;
	/**
	 * Bounds of the drag image, centred on the cursor and snapped to the grid; reused by every
	 * drag and drop call.
	 */
	Rectangle dragImageLoc = new Rectangle();
	long startTime = 0L;

	public MutableAgendaPanel(AgendaManager itineraryManager,
			ApplicationInterface gui) {
		super(itineraryManager, gui);
		this.dna = new DeleteNodesAction(this);
		// With these masks enabled, processMouseEvent and processMouseMotionEvent receive events
		// even with no listeners registered; attachListener disables them again.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		// Only move actions are accepted; drop events arrive at drop, dragOver and dragExit below.
		dropTarg = new DropTarget(this, DnDConstants.ACTION_MOVE, this);
		setAutoscrolls(true);

		this.addKeyListener(this);
		this.addFocusListener(this);

		requestFocus();
	}

	/**
	 * Always focusable, which the key shortcuts need.
	 */
	public boolean isFocusable() {
		return true;
	}

	public UndoableActionManager getUndoableActionManager() {
		return this.gui.getUndoableActionManager();
	}

	public DeleteNodesAction getDeleteNodesAction() {
		return this.dna;
	}

	/**
	 * Builds the copy from the selection in the map's iteration order; an empty selection gives an
	 * empty array.
	 */
	public DragAndDropModules copyModules() throws Exception {
		HashMap sel = dna.getSelection();
		Iterator iter = sel.values().iterator();
		ModuleComponent[] comps = new ModuleComponent[sel.size()];
		int i = 0;
		while (iter.hasNext()) {
			comps[i] = (ModuleComponent) (iter.next());
			i++;
		}
		DragAndDropModules dadm = new DragAndDropModules(comps);

		return dadm;
	}

	/**
	 * Pairs modules[i] with locs[i]; returns without change if either array cannot be read from
	 * dadm.
	 */
	public synchronized void pasteModules(DragAndDropModules dadm) {
		SystemModule[] modules;
		Point[] locs;

		try {
			modules = dadm.getModules();
			locs = dadm.locs;
		} catch (Exception e) {
			return;
		}

		for (int i = 0; i < modules.length; i++) {
			// Fan modules are replaced by a new instance of the same class; if creating it fails,
			// the original object stays in the array.
			if (modules[i] instanceof FanModule) {
				try {
					modules[i] = (SystemModule) modules[i].getClass()
							.newInstance();
				} catch (Exception e) {
				}
			}

			// Each module is initialised and renamed before its component is built, so the
			// component shows the new alias.
			modules[i].initModule();

			// rename the module
			setUniqueName(modules[i]);

			Point loc = locs[i];

			ModuleComponent comp = ModuleComponentFactory.createComponent(modules[i], this);
			comp.setAgendaPanel(this);
			comp.setLocation(loc);

			// Adding through AddNodeFunction records the add in the undoable action manager.
			Function aa = new AddNodeFunction(this.gui.getUndoableActionManager(),
					(EditModuleComponent) comp, this);
			aa.doit();
		}
		// Shifts every stored location by 20 pixels in x and y, writing into dadm's own array, so
		// pasting the same data again is offset: a module pasted at (100,50) arrives at (120,70)
		// the next time.
		for (int i = 0; i < locs.length; i++) {
			locs[i] = new Point(locs[i].x + 20, locs[i].y + 20);
		}

		this.setChanged();
		repaint();
	}

	public void drop(DropTargetDropEvent e) {
		ModuleComponent rep;
		try {
			// The icon is first centred on the drop point; a 32x32 icon dropped at (200,100) gets
			// x=184, y=84 before snapping to the grid.
			dragImage = DragAndDropData.DRAG_VIS_ICON;
			dragImageLoc.width = dragImage.getWidth(this);
			dragImageLoc.height = dragImage.getHeight(this);
			dragImageLoc.x = e.getLocation().x - (dragImageLoc.width >> 1);
			dragImageLoc.y = e.getLocation().y - (dragImageLoc.height >> 1);
			SnapToGridListener.updateToGrid(dragImageLoc);

			// retrieve the transferrable from the event.
			Transferable transferable = e.getTransferable();

			// check to see if the transferrable contains our modules
			if (transferable
					.isDataFlavorSupported(ModuleTree.itemFlavor)) {
				// we support this flavor
				// so accept the drop
				e.acceptDrop(DnDConstants.ACTION_MOVE);

				// get the moduleio object
				SystemModule item = null;

				// If the data cannot be read, the drop is reported as failed; the finally block
				// still clears the image and repaints.
				try {
					item = (SystemModule) transferable
							.getTransferData(ModuleTree.itemFlavor);
				} catch (Exception ex) {
					e.dropComplete(false);
					return;
				}

				// create a moduleio component and insert it in
				// our moduleio table.
				if ((item != null) && (item instanceof Module)) {
					setUniqueName(item);

					// The component is built at a temporary point; its real location is computed
					// below from its preferred size.
					Point tmp = new Point(10, 10);
					rep = createModuleComponent(item, tmp, true);

					// set the location of the new moduleio component
					dragImageLoc.width = rep.getPreferredSize().width;
					dragImageLoc.height = rep.getPreferredSize().height;
					dragImageLoc.x = e.getLocation().x
							- (dragImageLoc.width >> 1);
					dragImageLoc.y = e.getLocation().y
							- (dragImageLoc.height >> 1);
					SnapToGridListener.updateToGrid(dragImageLoc);
					rep.setLocation(dragImageLoc.getLocation());

					Function aa = new AddNodeFunction(
							this.gui.getUndoableActionManager(),
							(EditModuleComponent) rep, this);
					aa.doit();
					this.setChanged();
				}

				// finish the drop.
				e.dropComplete(true);
			} else {
				// we do not support this flavor
				// so tell the drop source that we rejected the drop
				e.rejectDrop();
			}
		} catch (Exception ex) {
			// Any other failure marks the drop as incomplete; the finally block runs in every
			// case.
			e.dropComplete(false);
		} finally {
			dragImage = null;
			repaint();
		}

	}

	public void dragEnter(DropTargetDragEvent e) {
	}

	public void dragExit(DropTargetEvent e) {
		// get rid of the drag image.
		dragImage = null;
		repaint();
	}

	/**
	 * Called repeatedly while dragging; if DragAndDropData supplies no image, nothing is moved or
	 * repainted.
	 */
	public void dragOver(DropTargetDragEvent e) {
		dragImage = DragAndDropData.getDragImage();

		// set the drag image location and repaint the screen.

		if (dragImage != null) {
			dragImageLoc.width = dragImage.getWidth(this);
			dragImageLoc.height = dragImage.getHeight(this);
			dragImageLoc.x = e.getLocation().x - (dragImageLoc.width >> 1);
			dragImageLoc.y = e.getLocation().y - (dragImageLoc.height >> 1);
			SnapToGridListener.updateToGrid(dragImageLoc);
			repaint();
		}
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * This is called when importing a module. Model and itinerary modules
	 * keep their alias; any other module gets its module name as alias, or
	 * its simple class name if it has no module name.
	 * @param module the module to set the name of
	 */
	private void setUniqueName(SystemModule module) {
		String newName;
		if ((module instanceof ModelModule)
				|| (module instanceof ItineraryModule)) {
			newName = module.getAlias();
		} else {
			newName = module.getModuleName();
			if (newName == null || newName.length() == 0) {

				newName = module.getClass().getName();
				// Keeps the text after the last dot, e.g. "a.b.Reader" becomes "Reader"; a name
				// with no dot stays whole because lastIndexOf gives -1.
				newName = newName.substring(newName.lastIndexOf('.') + 1);
			}
		}
		module.setAlias(newName);
	}

	public void setCurrentTool(int tool) {
		mousingFunction = tool;
	}

	public int getCurrentToolID() {
		return mousingFunction;
	}

	/**
	 * Gives the mouse to ml: the panel's own processing stops until detachListener, and ml also
	 * gets motion events if it implements MouseMotionListener.
	 */
	public void attachListener(MouseListener ml) {
		amListening = false;
		disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		disableEvents(AWTEvent.MOUSE_EVENT_MASK);
		addMouseListener(ml);
		if (ml instanceof MouseMotionListener) {
			addMouseMotionListener((MouseMotionListener) ml);
		}
	}

	/**
	 * Undoes attachListener, forgets the pressed component so the next drag starts fresh, and
	 * marks the panel changed.
	 */
	public void detachListener(MouseListener ml) {
		removeMouseListener(ml);
		if (ml instanceof MouseMotionListener) {
			removeMouseMotionListener((MouseMotionListener) ml);
		}
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		pressedComponent = null;
		amListening = true;
		setChanged();
	}

	/**
	 * Alias-to-component map of the modules that were inside the rectangle at the previous update,
	 * so only components that just entered or left are toggled.
	 */
	HashMap currentAdded = new HashMap();

	/**
	 * Each module whose centre enters the rectangle is toggled once and toggled back if it leaves,
	 * so a shift-drag over a selected module unselects it. A 40x20 component at (10,10) has centre
	 * (30,20) and counts as inside when the rectangle covers that point.
	 */
	public void setAreaSelection(Rectangle area) {
		HashMap newAdded = new HashMap();
		selectionArea = area;
		// process the area and see if any modules are inside this area.
		if (selectionArea != null) {
			Component[] comps = getComponents();
			for (int i = 0; i < comps.length; i++) {
				try {
					// Children that are not SelectableModuleComponents throw ClassCastException
					// and are skipped.
					SelectableModuleComponent mc = (SelectableModuleComponent) comps[i];
					Module mod = mc.getModule();
					String alias = mod.getAlias();
					Point loc = mc.getLocation();
					Dimension sz = mc.getSize();
					if (area.contains(loc.x + sz.width / 2,
							loc.y + sz.height / 2)) {
						// add mc to the newly selected values rather than the
						// current
						newAdded.put(alias, mc);
						// if we don't already have it, toggle its selection.
						if (currentAdded.get(alias) == null) {
							if (mc.getSelected()) {
								unselectComponent(mc);
							} else {
								selectComponent(mc);
							}
						}
					} else {
						// it left the area, so toggle its selection back.
						if (currentAdded.get(alias) != null) {
							if (mc.getSelected()) {
								unselectComponent(mc);
							} else {
								selectComponent(mc);
							}
						}
					}
				} catch (ClassCastException ex) {
				}
			}
			currentAdded = newAdded;
		} else {
			// A null area ends the gesture and resets tracking, so the next area starts with
			// nothing counted as inside.
			currentAdded = new HashMap();
		}
		repaint();
	}

	/**
	 * Clears every selected flag, empties dna and clears the info area.
	 */
	void unselectAll() {
		Object[] keys = dna.values().toArray();
		for (int i = 0; i < keys.length; i++) {
			SelectableModuleComponent mmc = (SelectableModuleComponent) keys[i];
			mmc.setSelected(false);
		}
		dna.removeAll();
		infoDisplayedModule = null;
		this.gui.setInfoContent(null);
		repaint();
	}

	/**
	 * The size and array are read once before the loop, so removing from dna does not change what
	 * is walked; newOne becomes the info module whether or not it is in dna.
	 */
	private void unselectAllBut(SelectableModuleComponent newOne) {
		int number = dna.values().size();
		Object[] test = dna.values().toArray();
		for (int i = 0; i < number; i++) {
			if (test[i] != newOne) {
				SelectableModuleComponent mmc = (SelectableModuleComponent) test[i];
				mmc.setSelected(false);
				dna.remove(mmc);
			}
		}
		infoDisplayedModule = newOne;
		this.gui.setInfoContent(newOne.getModule());
		repaint();
	}

	/**
	 * The component is both key and value of its entry in dna, and the most recently selected one
	 * is shown in the info area.
	 */
	private void selectComponent(SelectableModuleComponent mmc) {
		mmc.setSelected(true);
		dna.put(mmc, mmc);

		infoDisplayedModule = mmc;
		this.gui.setInfoContent(mmc.getModule());
	}

	void unselectComponent(SelectableModuleComponent mmc) {
		mmc.setSelected(false);
		dna.remove(mmc);

		// if we are removing the displayed module,
		// pick another one to display
		if (mmc == infoDisplayedModule) {
			Object[] comps = dna.values().toArray();
			if (comps.length > 0) {
				infoDisplayedModule = (ModuleComponent) comps[comps.length - 1];
				this.gui.setInfoContent(infoDisplayedModule.getModule());
			} else {
				infoDisplayedModule = null;
				this.gui.setInfoContent(null);
			}
		}
	}

	public HashMap getSelection() {
		return dna.getSelection();
	}

	/**
	 * The component whose module is shown in the GUI's info area, kept current by the selection
	 * helpers.
	 */
	ModuleComponent infoDisplayedModule = null;

	/**
	 * Walks up from comp itself through its parents and returns the first ModuleComponent; null
	 * when comp is null or none is found.
	 */
	public ModuleComponent findModuleComponent(Component comp) {

		if (comp == null) {
			return null;
		}

		Component parent = comp;
		while (parent != null) {
			if (parent instanceof ModuleComponent) {
				return (ModuleComponent) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public void focusGained(FocusEvent e) {
		// Focus changes repaint only when something is selected.
		if (getSelection().size() > 0) {
			repaint();
		}
	}

	public void focusLost(FocusEvent e) {
		if (getSelection().size() > 0) {
			repaint();
		}
	}

	/**
	 * Set while O or I temporarily switches the tool; releasing the key
	 * switches back.
	 */
	boolean toolmod = false;
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_O) {
			toolmod = true;
			gui.setSelectedTool(3);
		} else if (e.getKeyCode() == KeyEvent.VK_I) {
			toolmod = true;
			gui.setSelectedTool(2);
		}
	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {
		// While a switch is active, releasing any key restores tool 1 and skips the delete check;
		// otherwise Delete, Backspace or Clear runs the delete action with a null event.
		if (toolmod) {
			gui.setSelectedTool(1);
			toolmod = false;
		} else if ((e.getKeyCode() == KeyEvent.VK_DELETE)
				|| (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				|| (e.getKeyCode() == KeyEvent.VK_CLEAR)) {
			dna.actionPerformed(null);
		}
	}

	public Function disconnectComponents(EditModuleComponent startModuleComp,
			int startModuleIndex) {
		// A null component passed to mouseOverOutputPort clears the port highlight before the
		// superclass disconnects.
		if (typeSelectedComponent != null) {
			typeSelectedComponent = ModuleComponent.mouseOverOutputPort(null,
					typeSelectedComponent);
		}
		return super.disconnectComponents(startModuleComp, startModuleIndex);
	}

	/**
	 * Determines if the mouse is over a port to accept a connection. This
	 * method changes typeSelectedComponent.
	 * @param comp the component that the mouse is over.
	 */
	public void checkMouseOver(Component comp) {
		Component oldTypeSelComp = typeSelectedComponent;
		typeSelectedComponent = ModuleComponent.mouseOverOutputPort(comp,
				typeSelectedComponent);
		// Repaints only when the highlighted component changes, so moving within the same port
		// does not redraw.
		if (oldTypeSelComp != typeSelectedComponent) {
			repaint();
		}
	}

	/**
	 * Process the mouse motion events if the Drawing Area is enabled.
	 * @param e the MouseMotionEvent
	 */
	public void processMouseMotionEvent(MouseEvent e) {
		if (!amListening) {
			// While a listener owns the gesture, events go to normal listener dispatch instead of
			// the switch below.
			super.processMouseMotionEvent(e);
		} else {
			switch (e.getID()) {
			case MouseEvent.MOUSE_MOVED:
				// findComponentAt returns the deepest component, so a subcomponent inside a module
				// can be found.
				Component comp = findComponentAt(e.getX(), e.getY());
				checkMouseOver(comp);
				break;
			case MouseEvent.MOUSE_DRAGGED:
				HashMap sel = getSelection();

				// A drag that starts on a Provider lets it supply the listener that takes over the
				// rest of the gesture.
				if ((pressedComponent != null)
						&& (pressedComponent instanceof Provider)) {
					if (pressedComponent instanceof EditModuleComponent) {
						// A drag starting on an unselected module clears the selection on a plain
						// drag, or adds the module when shift or ctrl is held.
						if (sel.get(pressedComponent) == null) {
							if (((e.getModifiers() & MouseEvent.SHIFT_MASK) == 0)
									&& ((e.getModifiers() & MouseEvent.CTRL_MASK) == 0)) {
								unselectAll();
							} else {
								selectComponent((EditModuleComponent) pressedComponent);
							}
						}
					}

					try {
						MouseListener ml = ((Provider) pressedComponent)
								.getMouseListener(e, pressedCoordinate);
						if (ml != null) {
							attachListener(ml);
						}
					} catch (Exception ex) {
						// Mouse handling is paused while the error dialog runs on its own thread,
						// which turns it back on once showDialog returns.
						amListening = false;
						final String message = ex.getMessage();
						// start the non-modal error display as a separate
						// thread.
						new Thread() {
							public void run() {
								D2KErrorHandler.showDialog(message,
										"Could Not Connect");
								amListening = true;
							}
						}.start();
					}
				} else {
					// A drag over empty space clears the selection unless shift or ctrl is held,
					// then an AreaSelectListener starting at the drag point takes over.
					if (((e.getModifiers() & MouseEvent.SHIFT_MASK) == 0)
							&& ((e.getModifiers() & MouseEvent.CTRL_MASK) == 0)) {
						unselectAll();
					}
					MouseListener ml = new AreaSelectListener(this,
							e.getPoint());
					attachListener(ml);
				}
				break;
			}
		}
	}

	/**
	 * Disposes each open nested editor frame, working on a copied array of the map's values; the
	 * map itself is not cleared here.
	 */
	public void closeNestedItnFrames() {
		// dispose of nested itn editor frames.
		Object[] tmp = new Object[nestedItnFrames.size()];
		nestedItnFrames.values().toArray(tmp);
		for (int i = 0; i < tmp.length; i++) {
			((javax.swing.JFrame) tmp[i]).dispose();
		}
	}

	/**
	 * Maps an itinerary module to its open NestedItnEditorFrame so another double-click brings it
	 * forward instead of opening a second one; accessed while synchronized on the map.
	 */
	HashMap nestedItnFrames = new HashMap();

	public void removeNestedItnFrame(Object mod) {
		synchronized (nestedItnFrames) {
			nestedItnFrames.remove(mod);
		}
	}

	/**
	 * Process the mouse events if the Drawing Area is enabled.
	 * @param e the MouseEvent
	 */
	public void processMouseEvent(MouseEvent e) {
		// getComponentAt gives the direct child under the point, or the panel; registered
		// listeners see the event before the selection changes below.
		Component comp = getComponentAt(e.getX(), e.getY());
		super.processMouseEvent(e);

		switch (e.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			// Any click ends a title edit in progress, committing or cancelling it.
			setTitleEditComponent(null);
			if (comp instanceof EditModuleComponent) {
				final EditModuleComponent mmc = (EditModuleComponent) comp;
				// if this is a double click
				if (e.getClickCount() > 1) {
					if (mmc.getModule() instanceof ItineraryModule) {
						if ((e.getModifiers() & MouseEvent.CTRL_MASK) == 0) {
							synchronized (nestedItnFrames) {
								NestedItnEditorFrame af = (NestedItnEditorFrame) nestedItnFrames
										.get(mmc.getModule());
								if (af == null) {
									af = new NestedItnEditorFrame(
											(ItineraryModule) mmc.getModule(),
											MutableAgendaPanel.this);
									af.setSize(800, 600);
									af.setVisible(true);
									nestedItnFrames.put(mmc.getModule(), af);
								} else {
									af.toFront();
								}
								return;
							}
						}
					}
					// The property frame is fetched and shown on a separate thread, staggered only
					// if it was not already visible.
					new Thread("ModPropFrame") {
						public void run() {
							ModulePropertyFrame newFrame = ModulePropertyFrame
									.getModulePropertyFrame(mmc.getModule()
											.getAlias(), mmc.getModule(), MutableAgendaPanel.this);
							if (!newFrame.isVisible()) {
								Utilities.staggerWindow(newFrame);
							}
							newFrame.show();
						}
					}.start();

					// A double-click skips the selection changes below.
					break;
				}

				// A plain click on a selected module keeps only that one selected, and on an
				// unselected one makes it the sole selection; shift or ctrl toggles just this
				// module.
				if (((e.getModifiers() & MouseEvent.SHIFT_MASK) == 0)
						&& ((e.getModifiers() & MouseEvent.CTRL_MASK) == 0)) {
					// not a shift or control click. a regular old
					// selection.
					if (mmc.getSelected()) {
						// it is selected, unselect others
						unselectAllBut(mmc);
					} else {
						unselectAll();
						// select only mmc
						selectComponent(mmc);
					}
				} else {
					// shift or ctrl click selection. additive selection.
					if (mmc.getSelected()) {
						unselectComponent(mmc);
					} else {
						selectComponent(mmc);
					}
				}
			} else {
				// Clicking the bare panel clears the selection; clicks on other children leave it
				// alone.
				if (comp == this) {
					unselectAll();
				}
			}
			break;
		case MouseEvent.MOUSE_PRESSED:
			pressedCoordinate = new Point(e.getX(), e.getY());
			pressedComponent = comp;
			break;
		case MouseEvent.MOUSE_ENTERED:
			// if the frame that this panel is in is active and no title
			// is being edited, take the focus.
			Component tmp = this.getParent();
			// Climbs to the enclosing ActionableFrame; focus is taken only if that frame is active
			// and no title is being edited, so typing into a label is not interrupted.
			while (!(tmp instanceof ActionableFrame)) {
				tmp = tmp.getParent();
			}

			if (((ActionableFrame) tmp).isActiveWindow()) {
				if (editTitle == null) {
					requestFocus();
				}
			}

			break;
		}
	}

	/**
	 * The module whose title label is being edited, or null.
	 */
	TitledModuleComponent editTitle = null;

	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int RIGHT = 2;
	public static final int LEFT = 3;

	/**
	 * Moves the view 10 pixels toward p along one axis, checked in the order left, up, down,
	 * right, and returns whether a scroll was requested. With the view spanning x 0..300 and p at
	 * x=310, y inside, the view shifts 10 pixels right.
	 */
	public boolean scrollPointToVisible(Point p) {
		Rectangle vis = getVisibleRect();

		// if our point is visible, get out.
		if (vis.contains(p)) {
			return false;
		}

		if (p.x < vis.x) {
			vis.translate(-10, 0);
		} else if (p.y < vis.y) {
			vis.translate(0, -10);
		} else if (p.y > vis.y + vis.height) {
			vis.translate(0, 10);
		} else if (p.x > vis.x + vis.width) {
			vis.translate(10, 0);
		}
		scrollRectToVisible(vis);
		return true;
	}

	/**
	 * Ends any edit in progress, then starts editing tmc, or returns focus to the panel when tmc
	 * is null. An empty or already taken name shows a dialog, cancels the edit and returns false
	 * without starting a new one.
	 */
	public boolean setTitleEditComponent(TitledModuleComponent tmc) {
		if (editTitle != null) {
			String newName = editTitle.getEditedLabel();
			// if there is no name, warn the user and cancel the edit
			if (newName.length() == 0) {
				D2KErrorHandler
						.showDialog("Module names can not be zero length.",
								"No Name");
				editTitle.removeEditLabel();
				editTitle = null;
				return false;
			}

			// if this is a different name from the old,
			// change the alias.
			if (!newName.equals(editTitle.getModule().getAlias())) {
				if (changeModuleAlias(editTitle.getModule(), newName) == false) {
					// could not change the name
					D2KErrorHandler.showDialog(
							"That module name is already taken.", "Name Taken");
					editTitle.removeEditLabel();
					editTitle = null;
					return false;
				}
				editTitle.acceptEditLabel();
				setChanged();
			} else {
				editTitle.removeEditLabel();
				editTitle = null;
			}
		}

		editTitle = tmc;
		if (tmc != null) {
			tmc.startEditLabel();
		} else {
			requestFocus();
		}

		return true;
	}

	/**
	 * Renames in the agenda manager first, then moves the component's guiTable and location map
	 * entries from the old alias key to the new one and retitles it. Returns false only when
	 * newAlias already has a component, and true even when the ClassCastException branch runs.
	 */
	private boolean changeModuleAlias(SystemModule editModuleItem,
			String newAlias) {
		// the new alias must not already be in use
		if (guiTable.get(newAlias) != null) {
			return false;
		}
		synchronized (guiTable) {
			String oldAlias = editModuleItem.getAlias();

			try {
				this.getAgendaManager().changeModuleAlias(editModuleItem,
						newAlias);
				TitledModuleComponent gui = (TitledModuleComponent) guiTable
						.get(oldAlias);
				guiTable.remove(oldAlias);
				guiTable.put(newAlias, gui);
				gui.setTitle(newAlias);
				this.getAgendaManager().getLocationMap().remove(oldAlias);
				this.getAgendaManager().getLocationMap().put(newAlias,
						gui.getLocation());
				changed_flag = true;
			} catch (ClassCastException ex) {
				System.out.println(
						"We attempted to change the module alias of a " + editModuleItem.getClass().getName());
			}
		}
		return true;
	}// changeModuleAlias

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The drag image is drawn after normal painting so it sits above the background.
		if (dragImage != null) {
			g.drawImage(dragImage, dragImageLoc.x, dragImageLoc.y, this);
		}
	}

	private Rectangle selectionArea = null;

	public void paint(Graphics g) {
		super.paint(g);
		// Drawn in paint, after the children, so the rectangle overlays the modules: an opaque
		// darker-yellow outline first, then a yellow fill at 20 percent opacity.
		if (selectionArea != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(java.awt.Color.yellow.darker());
			g2.drawRect(selectionArea.getLocation().x,
					selectionArea.getLocation().y,
					(int) selectionArea.getWidth(),
					(int) selectionArea.getHeight());
			g2
					.setComposite(java.awt.AlphaComposite.getInstance(
							java.awt.AlphaComposite.SRC_OVER, .2f));
			g2.setPaint(java.awt.Color.yellow);
			g2.fill(selectionArea);
		}
	}

	public void startMove(HashMap select) {
		Iterator it;

		HashMap movedComps = new HashMap(select.size());

		it = select.values().iterator();
		while (it.hasNext()) {
			EditModuleComponent com = (EditModuleComponent) it.next();
			Point p = com.getLocation();
			movedComps.put(com, p);
		}
	}

	public void discardAgendaManager() {
		// Disposes the agenda manager only when one is present.
		if (this.getAgendaManager() != null) {
			this.getAgendaManager().dispose();
		}
	}
}
