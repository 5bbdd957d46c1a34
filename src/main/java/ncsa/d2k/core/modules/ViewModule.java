package ncsa.d2k.core.modules;

/**
 * A module that shows data to the user.
 */
public abstract class ViewModule extends RootModule {
}
