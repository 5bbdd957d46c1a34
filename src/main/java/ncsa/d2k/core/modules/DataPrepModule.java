package ncsa.d2k.core.modules;

/**
 * A module that prepares data for the other modules.
 */
public abstract class DataPrepModule extends RootModule {
}
