package ncsa.d2k.gui;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.gui.modules.ModuleComponent;
import ncsa.util.LoaderObjectInputStream;

/**
 * Modules copied from the canvas, as they were when copied; each paste makes
 * new copies of them.
 */
public class DragAndDropModules {

	/** Where the next paste puts each copy. */
	public Point[] locs;

	private byte[] data;

	public DragAndDropModules(ModuleComponent[] comps) throws IOException {
		SystemModule[] mods = new SystemModule[comps.length];
		locs = new Point[comps.length];
		for (int i = 0; i < comps.length; i++) {
			mods[i] = comps[i].getModule();
			locs[i] = new Point(comps[i].getX() + 20, comps[i].getY() + 20);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(mods);
		out.close();
		data = bytes.toByteArray();
	}

	/** @return new copies of the modules. */
	public SystemModule[] getModules() throws Exception {
		return (SystemModule[]) new LoaderObjectInputStream(new ByteArrayInputStream(data),
				ModulesClassLoader.classLoader).readObject();
	}
}
