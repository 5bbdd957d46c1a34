package ncsa.d2k.gui;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.gui.tree.ModuleTree;
import ncsa.d2k.util.Utilities;

/**
 * A palette item dragged to the canvas: a module class, which gives a new
 * module, or an itinerary file, which gives its itinerary module.
 */
public class DragAndDropData implements Transferable {

	/** The image shown where a dragged item would land. */
	public static final Image DRAG_VIS_ICON = Utilities.getImageFromKey("/images/drag.gif");

	private Object item;

	public DragAndDropData(Object item) {
		this.item = item;
	}

	public static Image getDragImage() {
		return DRAG_VIS_ICON;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {ModuleTree.itemFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor f) {
		return ModuleTree.itemFlavor.equals(f);
	}

	public Object getTransferData(DataFlavor f) throws IOException {
		try {
			if (item instanceof Class) {
				SystemModule m = (SystemModule) ((Class) item).newInstance();
				m.initModule();
				return m;
			}
			return new AgendaManager((File) item, ModulesClassLoader.classLoader)
					.getAgendaAsItineraryModule();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
