package ncsa.d2k.core.modules;

import java.awt.Component;

/**
 * A module that produces a visualization. Once it fires, the agenda hands it
 * to its visualization listeners, which show its user view.
 */
public abstract class VisModule extends RootModule {
	/** @return the view to show. */
	public abstract Component getUserView();
}
