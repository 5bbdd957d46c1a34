package ncsa.d2k.gui;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.gui.undoable.UndoableActionManager;

/**
 * What the itinerary canvas needs from the window it is in.
 */
public interface ApplicationInterface {
	public UndoableActionManager getUndoableActionManager();

	/** Show the information of a module; null shows none. */
	public void setInfoContent(SystemModule m);

	/** Select the mouse tool: 1 select, 2 fan-in, 3 fan-out. */
	public void setSelectedTool(int tool);
}
