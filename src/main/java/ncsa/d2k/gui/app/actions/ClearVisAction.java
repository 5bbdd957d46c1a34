package ncsa.d2k.gui.app.actions;

import ncsa.d2k.gui.app.ActionableFrame;
import ncsa.d2k.gui.jumpupicons.SaveOutputsIcon;

/**
 * Holds the visualization icons of a window by id, the file of each
 * visualization, and removes them all.
 */
public class ClearVisAction extends ClearModelsAction {

	public ClearVisAction(ActionableFrame frame) {
		super(frame, "Clear Visualizations");
	}

	public SaveOutputsIcon remove(String id) {
		return (SaveOutputsIcon) super.remove(id);
	}

	void clear(String id) {
		frame.removeVisIcon(id);
	}
}
