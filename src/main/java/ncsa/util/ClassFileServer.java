package ncsa.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A ClassServer for the files under a folder: class files by package path
 * ("pkg/Name.class"), jar files by name.
 */
public class ClassFileServer extends ClassServer {

	private File root;

	public ClassFileServer(int port, String path) throws IOException {
		super(port);
		root = new File(path);
		start();
	}

	public byte[] getBytes(String path) throws IOException {
		File f = new File(root, path);
		if (!f.isFile())
			throw new FileNotFoundException(path);
		return Files.readAllBytes(f.toPath());
	}
}
