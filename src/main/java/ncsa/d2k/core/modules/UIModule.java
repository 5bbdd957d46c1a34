package ncsa.d2k.core.modules;

/**
 * A module that asks the user for input.
 */
public abstract class UIModule extends RootModule {
}
