package ncsa.d2k.core.modules;

import java.io.Serializable;

/**
 * The base type of every D2K module.
 */
public interface Module extends Serializable {
	/** @return the name this module has in its itinerary. */
	public String getAlias();
}
