package ncsa.d2k.core.agendalisteners;

import ncsa.d2k.core.modules.ModelModule;

/**
 * Gets the models that modules push during a run.
 */
public interface ModelListener {
	public void addModel(ModelModule mdl);
}
