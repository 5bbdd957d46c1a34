package ncsa.d2k.core.modules;

/**
 * A module that performs a computation on its inputs.
 */
public abstract class ComputeModule extends RootModule {
}
