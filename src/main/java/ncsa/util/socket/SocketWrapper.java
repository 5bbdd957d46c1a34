/*
 * Sends and receives messages over one TCP connection, framing each as an int id followed by the
 * bytes the message writes itself. init either connects, or adopts a given socket, and builds
 * buffered data streams; in listen mode it instead hands the wait to a listener thread and returns
 * once the port is bound. isInited turns true only when the streams exist. run is meant for its
 * own thread: it reads ids, has the protocol decode the rest and passes each message to the
 * handler until done clears the socket or a read fails. putMessage may be called from other
 * threads.
 */
package ncsa.util.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import ncsa.util.messages.AbstractIOWrapper;
import ncsa.util.messages.ErrorHandler;
import ncsa.util.messages.IOWrapper;
import ncsa.util.messages.Message;
import ncsa.util.messages.Protocol;

/**
 * Message channel over a TCP socket.
 *
 * It works in one of two modes. Given a machine (or an already open socket), init()
 * connects to that machine and port. Without either, init() starts a listener thread
 * that waits on the port for a single incoming connection.
 */


public class SocketWrapper extends AbstractIOWrapper
        implements Runnable, IOWrapper {
    private static final boolean debug = false;

    private static final boolean OFFLINE_PICKLE = false;
    private static final boolean BUFFERSTREAMS = false;
    /**
     * Transient fields are skipped by serialization, so a deserialized wrapper has no input and
     * reports not inited.
     */
    transient Socket socket = null;
    int timeout = 0;
    String machine = null;
    /**
     * Replaced by the bound port in listen mode, so a port of 0 becomes the port the system chose.
     */
    int port = 7021;
    private transient
    DataOutputStream output= null;
    private transient
    DataInputStream input = null;
    private transient Protocol protocol;
    /**
     * Set by the listener thread when accept fails or times out, or when stream setup after accept
     * throws.
     */
    boolean listenerTimedOut = false;
    /**
     * 0 until the listener thread binds, 1 while it waits in accept, 2 once the accepted
     * connection's streams are ready.
     */
    volatile int listening = 0; // in new state; -1 if the port could not be bound
    // crude count of created wrappers
    public static transient int COUNTER = 0;

    /**
     * Buffer size for both socket streams; UDPWrapper also uses it as its datagram receive size.
     */
    static final int PACKETSIZE = 2048;

    /**
     * All other constructors chain here, so COUNTER rises once per wrapper.
     */
    public SocketWrapper(Protocol p, ErrorHandler error) {
        protocol = p;
        COUNTER++;
        setErrorHandler(error);
    }

    public String getMachine() {
        return machine;
    }

    public int getPort() {
        return port;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setTimeout(int to) {
        timeout = to;
    }

    public void setProtocol(Protocol p) {
        protocol = p;
    }

    public SocketWrapper(Protocol p, ErrorHandler error,
                         int port) {
        this(p, error);
        machine = null;
        this.port = port;
    }

    public SocketWrapper(Protocol p, ErrorHandler error,
                         Socket socket) throws Exception {
        this(p, error);
        this.socket = socket;
    }

    public SocketWrapper(Protocol p, ErrorHandler error,
                         String machine, int port) {
        this(p, error);
        this.machine = machine;
        this.port = port;
    }

    /**
     * Locking on output keeps concurrent senders' ids and bodies together; it needs the streams
     * from setupSocket, and the flush sends each message at once instead of when the buffer fills.
     */
    public void putMessage(Message ht) throws Exception {
        synchronized (output) {
            output.writeInt(ht.getId());
            ht.pickle(output);
            output.flush();
        }
    }

    /**
     * Disabling Nagle's algorithm stops small flushed messages from being held back while earlier
     * data awaits acknowledgment.
     */
    final void setupSocket() throws Exception {

        socket.setTcpNoDelay(true);

        output = new DataOutputStream
                (new BufferedOutputStream(socket.getOutputStream(), PACKETSIZE));
        InputStream is = socket.getInputStream();
        BufferedInputStream inb = new BufferedInputStream(is, PACKETSIZE);
        input = new DataInputStream(inb);
    }

    /**
     * Any failure closes and clears the socket and input before rethrowing, so isInited stays
     * false and a connect-mode init can be tried again.
     */
    public synchronized void init() throws Exception {
        try {

            if (machine == null&&socket==null) {

                Thread tmp = new Thread("WaitingConnection1") {

                    public void run() {

                        try {
                            ServerSocket server = null;
                            try {
                                // Binding runs on this thread, yet init waits for listening to
                                // leave 0, so a bind failure still reaches the caller as an
                                // IOException.
                                server = new ServerSocket(port);

                            } catch (IOException e) {
                                e.printStackTrace();
                                System.out.println("Could not listen on port " +
                                        port);
                                listening = -1;
                                return;
                            }

                            port = server.getLocalPort();
                            try {
                                // Set before accept, so init returns while accept is still pending
                                // and the caller then polls isInited.
                                listening = 1;
                                server.setSoTimeout(timeout);
                                // Waits up to timeout ms, where 0 means no limit, for one peer;
                                // the server is closed afterwards, so only one connection is
                                // accepted.
                                socket = server.accept();

                                server.close();

                            } catch (Exception e) {
                                System.out.println("Accept failed on port " +
                                        port);
                                e.printStackTrace();
                                try {
                                    server.close();
                                } catch (IOException ce) {
                                }
                                listenerTimedOut = true;
                                return;
                            }

                            // Streams are built before the volatile write of 2, so a thread
                            // reading 2 also sees them.
                            setupSocket();

                            listening = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                            listenerTimedOut = true;
                        }
                    }
                };
                tmp.start();

                while (listening == 0) {
                    Thread.yield();
                }
                if (listening < 0)
                    throw new IOException("Could not listen on port " + port);

                return;
            }

            if (socket == null) {
                try {
                    // ConnectException is rethrown naming the target host and port; other
                    // exceptions pass on unchanged.
                    socket = new Socket(machine, port);
                } catch (ConnectException ce) { // no one listening on remote port!
                    throw new ConnectException("Nobody listening on "
                            + machine + ":" + port);
                }
            }

            setupSocket();

        } catch (Exception e) {

            if (socket != null) {
                socket.close();
                input=null;
                socket = null;

            }

            throw e;
        }
    }

    public synchronized boolean isTimedOut() {
        return listenerTimedOut;
    }

    public synchronized boolean isInited() {
        if (input != null) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean isListening() {
        if (listening == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a handler set first. Frames follow each other with no length, so the protocol must
     * consume exactly one message body per id or every later frame is misread.
     */
    public void run() {

        while (socket != null) {
            try {

                int type = input.readInt();

                Message message = protocol.getMessage(type, input);
                handler.handleMessage(message);

            } catch (EOFException e) {
                break;

            } catch (IOException ioe) {
                System.out.println("Read failed: " + getProtocol());
                doFailure(ioe);
                break;
            } catch (ClassNotFoundException cnfe) {
                System.out.println("Class not found: " + getProtocol());
                doFailure(cnfe);
                break;
            } catch (Exception exe) {
                System.out.println("Exception: " + getProtocol());
                doFailure(exe);
                break;
            }
        }
    }

    /**
     * Errors are reported only while socket is set; done clears it first, so failures caused by
     * shutting down are dropped.
     */
    private synchronized void doFailure(Exception e) {
        if (socket == null) // we're shutting down, nobody cares.
            return;
        else
            getErrorHandler().failure(e);
    }

    public synchronized void done() {
        // Clearing the field before closing stops the run loop and silences the read error that
        // the close causes.
        Socket sock = socket;
        socket = null;
        try {
            if (sock != null) {
                if (input != null)
                    input.close();
                sock.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  }
