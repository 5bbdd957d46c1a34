package ncsa.d2k.core.modules.agenda;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads zipped itineraries: a zip file holding one .itn entry.
 */
public class ZipItineraryReader {

	/** @return the bytes of the current entry of the zip stream. */
	public static byte[] getEntry(ZipInputStream zi) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = zi.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** @return the bytes of the .itn entry of a zipped itinerary. */
	static byte[] read(File zip) throws IOException {
		ZipInputStream zi = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry ze;
			while ((ze = zi.getNextEntry()) != null)
				if (ze.getName().endsWith(".itn"))
					return getEntry(zi);
		} finally {
			zi.close();
		}
		throw new IOException("No itinerary in " + zip);
	}
}
