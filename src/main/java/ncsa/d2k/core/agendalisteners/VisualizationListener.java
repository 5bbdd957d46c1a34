package ncsa.d2k.core.agendalisteners;

import ncsa.d2k.core.modules.VisModule;

/**
 * Gets the visualization modules that fired during a run.
 */
public interface VisualizationListener {
	public void addVisualization(VisModule vis);
}
