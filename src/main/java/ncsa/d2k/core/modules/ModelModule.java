package ncsa.d2k.core.modules;

/**
 * A module that is a model built by another module. A model pushed as an output
 * goes to the agenda's model listeners.
 */
public abstract class ModelModule extends ComputeModule {
	/** @return the name the model is shown and saved under. */
	public String getName() {
		return getAlias();
	}
}
