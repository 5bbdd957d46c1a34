package ncsa.d2k.core.modules;

/**
 * A module that writes data out of an itinerary.
 */
public abstract class OutputModule extends RootModule {
}
