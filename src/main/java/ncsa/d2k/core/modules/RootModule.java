package ncsa.d2k.core.modules;

/**
 * The base of the modules users write. Each kind of module extends it.
 */
public abstract class RootModule extends SystemModule {
}
