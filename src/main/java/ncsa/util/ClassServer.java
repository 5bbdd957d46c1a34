package ncsa.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A small HTTP server, for class loaders on other machines: it answers each
 * GET (or HEAD) with the bytes <code>getBytes</code> gives for the path asked
 * for, or "404 Not Found". Once started, it serves one request at a time, on a
 * daemon thread.
 */
public abstract class ClassServer implements Runnable {

	private ServerSocket server;

	protected ClassServer(int port) throws IOException {
		server = new ServerSocket(port);
	}

	/** Start serving. */
	protected void start() {
		Thread t = new Thread(this, "ClassServer-" + server.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * @param path the path asked for, without its leading '/'
	 * @return the bytes to send
	 * @throws IOException if there is nothing at that path
	 */
	public abstract byte[] getBytes(String path) throws IOException;

	public void run() {
		while (true) {
			try {
				Socket s = server.accept();
				try {
					s.setSoTimeout(10000);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					String[] request = in.readLine().split(" ");
					// read the headers, up to the empty line
					for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine())
						;
					byte[] b = null;
					try {
						if (request[1].startsWith("/") && request[1].indexOf("..") < 0)
							b = getBytes(request[1].substring(1));
					} catch (IOException e) {
					}
					OutputStream out = s.getOutputStream();
					if (b == null) {
						out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes("ISO-8859-1"));
					} else {
						out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + b.length
								+ "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
						if (request[0].equals("GET"))
							out.write(b);
					}
					out.flush();
				} finally {
					s.close();
				}
			} catch (Exception e) {
				if (server.isClosed())
					return;
				e.printStackTrace();
			}
		}
	}
}
