/*
 * Maps run ids to the model icons of one window. Its action asks the frame to remove the icon of
 * each id, and ClearVisAction reuses the same map for visualization icons by overriding clear.
 */
package ncsa.d2k.gui.app.actions;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Set;

import javax.swing.AbstractAction;

import ncsa.d2k.gui.app.ActionableFrame;
import ncsa.d2k.gui.jumpupicons.ModelsIcon;
import ncsa.d2k.gui.jumpupicons.SaveModelsIcon;

/**
 * Holds the model icons of a window by id, the file of each model, and
 * removes them all.
 */
public class ClearModelsAction extends AbstractAction {

	protected ActionableFrame frame;
	private HashMap icons = new HashMap();

	public ClearModelsAction(ActionableFrame frame) {
		this(frame, "Clear Models");
	}

	ClearModelsAction(ActionableFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	public int size() {
		return icons.size();
	}

	public void put(String id, ModelsIcon icon) {
		icons.put(id, icon);
	}

	public SaveModelsIcon get(String id) {
		return (SaveModelsIcon) icons.get(id);
	}

	public ModelsIcon remove(String id) {
		return (ModelsIcon) icons.remove(id);
	}

	public Set keySet() {
		return icons.keySet();
	}

	public void actionPerformed(ActionEvent e) {
		// The loop walks a copy of the ids, so it stays valid even if clearing an id removes it
		// from the map.
		Object[] ids = icons.keySet().toArray();
		for (int i = 0; i < ids.length; i++)
			clear((String) ids[i]);
	}

	void clear(String id) {
		frame.removeModelsIcon(id);
	}
}
