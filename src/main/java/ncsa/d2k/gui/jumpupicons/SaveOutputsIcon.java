package ncsa.d2k.gui.jumpupicons;

import java.io.File;

import ncsa.d2k.core.modules.VisModule;
import ncsa.d2k.gui.app.ActionableFrame;
import ncsa.d2k.preferences.UserPreferences;

/**
 * The icon of a visualization a run made.
 */
public class SaveOutputsIcon extends ModelsIcon {

	private File file;
	private VisModule vis;

	/**
	 * @param file the temporary file holding the visualization
	 */
	public SaveOutputsIcon(ActionableFrame frame, String name, File file, VisModule vis, String id) {
		super(frame, name, id);
		this.file = file;
		this.vis = vis;
	}

	/** Show the visualization's view. */
	protected void open() {
		show(vis.getUserView());
	}

	/** Copy the visualization to a .vis file the user chooses. */
	protected void save() {
		saveCopy(file, UserPreferences.thisPreference.getVisPath(), ".vis");
	}

	protected void delete() {
		frame.removeVisIcon(id);
	}
}
