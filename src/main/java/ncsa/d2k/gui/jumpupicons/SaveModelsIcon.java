package ncsa.d2k.gui.jumpupicons;

import java.io.File;

import javax.swing.JEditorPane;

import ncsa.d2k.core.modules.ModelModule;
import ncsa.d2k.gui.app.ActionableFrame;
import ncsa.d2k.preferences.UserPreferences;

/**
 * The icon of a model a run made.
 */
public class SaveModelsIcon extends ModelsIcon {

	private ModelModule model;

	public SaveModelsIcon(ActionableFrame frame, ModelModule model, String name, String id) {
		super(frame, name, id);
		this.model = model;
	}

	/** Show the model's information. */
	protected void open() {
		show(new JEditorPane("text/html", "<h3>" + getText() + "</h3>" + model.getModuleInfo()));
	}

	protected void save() {
		promptForSave();
	}

	protected void delete() {
		frame.removeModelsIcon(id);
	}

	/**
	 * Save the model to a .mdl file the user chooses.
	 * @return the model, or null if it was not saved
	 */
	public ModelModule promptForSave() {
		return saveCopy(new File(id), UserPreferences.thisPreference.getModelPath(), ".mdl") ? model : null;
	}
}
