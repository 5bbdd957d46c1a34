package ncsa.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object stream that resolves the classes it reads through a given class
 * loader, such as the loader of the module classes. A stream of bytes sent by
 * another machine reads only objects of the classes in <code>REMOTE</code>'s
 * packages and of the classes that loader defines itself, and no proxies.
 */
public class LoaderObjectInputStream extends ObjectInputStream {

	/** the packages whose classes may be read from another machine */
	private static final String[] REMOTE = {"java.lang.", "java.util.", "java.math.", "java.text.", "java.io.", "ncsa."};

	public final ClassLoader loader;

	private boolean remote;

	public LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	/**
	 * @param remote true if the bytes were sent by another machine
	 */
	public LoaderObjectInputStream(InputStream in, ClassLoader loader, boolean remote) throws IOException {
		this(in, loader);
		this.remote = remote;
	}

	/**
	 * The module loader is tried first, then the default resolution. Both go through allowed().
	 */
	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (loader == null)
			return allowed(super.resolveClass(desc));
		try {
			return allowed(Class.forName(desc.getName(), false, loader));
		} catch (ClassNotFoundException e) {
			return allowed(super.resolveClass(desc));
		}
	}

	protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
		// Proxy classes never pass through allowed(), so a remote stream refuses them outright.
		if (remote)
			throw new InvalidClassException("proxy", "not read from another machine");
		return super.resolveProxyClass(interfaces);
	}

	private Class allowed(Class c) throws InvalidClassException {
		Class e = c;
		// An array is judged by its element type: String[][] is judged as String.
		while (e.isArray())
			e = e.getComponentType();
		// A stream that is not remote reads any class. Primitives, and classes the module loader
		// defines itself, always pass.
		if (!remote || e.isPrimitive() || (loader != null && e.getClassLoader() == loader))
			return c;
		for (int i = 0; i < REMOTE.length; i++)
			if (e.getName().startsWith(REMOTE[i]))
				return c;
		throw new InvalidClassException(c.getName(), "not read from another machine");
	}
}
