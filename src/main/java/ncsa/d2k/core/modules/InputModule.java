package ncsa.d2k.core.modules;

/**
 * A module that reads data into an itinerary.
 */
public abstract class InputModule extends RootModule {
}
