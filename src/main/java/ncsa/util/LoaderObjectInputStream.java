package ncsa.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object stream that resolves the classes it reads through a given class
 * loader, such as the loader of the module classes.
 */
public class LoaderObjectInputStream extends ObjectInputStream {

	public final ClassLoader loader;

	public LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (loader == null)
			return super.resolveClass(desc);
		try {
			return Class.forName(desc.getName(), false, loader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}
}
