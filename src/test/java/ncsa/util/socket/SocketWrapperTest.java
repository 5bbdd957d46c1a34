/*
 * Tests SocketWrapper in both directions over the loopback address. It checks a listener and a
 * connector exchanging messages, a peer reset reaching the error handler, and init failing when no
 * one listens or the port is taken. `Peer` is both message and error handler and puts what arrives
 * on blocking queues, so the tests can wait on another thread with a timeout.
 */
package ncsa.util.socket;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ncsa.util.messages.AbstractMessageHandler;
import ncsa.util.messages.ErrorHandler;
import ncsa.util.messages.Message;
import ncsa.util.messages.Protocol;

class SocketWrapperTest {

    static class Text implements Message {
        String s;
        public int getId() { return 7; }
        /**
         * The message is one UTF string, written with `writeUTF` and read back with `readUTF` in
         * `unpickle`.
         */
        public void pickle(DataOutputStream dos) throws Exception { dos.writeUTF(s); }
        public void unpickle(DataInputStream dis, ClassLoader l) throws Exception { s = dis.readUTF(); }
    }

    static class Peer extends AbstractMessageHandler implements ErrorHandler {
        BlockingQueue got = new LinkedBlockingQueue();
        BlockingQueue errors = new LinkedBlockingQueue();
        Peer() {
            super(new Protocol() {
                // The protocol ignores the id and always reads a Text, since Text is the only
                // message these tests send.
                public Message getMessage(int id, DataInputStream dis) throws Exception {
                    Text t = new Text();
                    t.unpickle(dis, null);
                    return t;
                }
            });
        }
        public void handleMessage(Message msg) { got.add(((Text) msg).s); }
        public void failure(Exception e) { errors.add(e); }
    }

    static Text text(String s) {
        Text t = new Text();
        t.s = s;
        return t;
    }

    static int freePort() throws Exception {
        // Port 0 asks the system for any free port, which is read and then released for the
        // wrapper to bind.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    void listenerAndConnectorExchangeMessages() throws Exception {
        int port = freePort();
        Peer server = new Peer();
        SocketWrapper listening = new SocketWrapper(server.getProtocol(), server, port);
        server.setIOWrapper(listening);
        // Init on the listening wrapper leaves it listening.
        listening.init();
        assertTrue(listening.isListening());

        Peer client = new Peer();
        SocketWrapper connecting = new SocketWrapper(client.getProtocol(), client, "127.0.0.1", port);
        client.setIOWrapper(connecting);
        connecting.init();
        new Thread(connecting).start();
        // Waits up to 5 s, 500 tries of 10 ms, until the listener reports being inited, before its
        // reader thread starts.
        for (int i = 0; i < 500 && !listening.isInited(); i++)
            Thread.sleep(10);
        new Thread(listening).start();

        connecting.putMessage(text("hello"));
        listening.putMessage(text("hi there"));
        // Each side must get the other's message within 5 seconds.
        assertEquals("hello", server.got.poll(5, TimeUnit.SECONDS));
        assertEquals("hi there", client.got.poll(5, TimeUnit.SECONDS));

        listening.done();
        connecting.done();
    }

    @Test
    void aPeerThatGoesAwayReachesTheErrorHandler() throws Exception {
        ServerSocket peer = new ServerSocket(0);
        Peer client = new Peer();
        SocketWrapper sw = new SocketWrapper(client.getProtocol(), client, "127.0.0.1", peer.getLocalPort());
        client.setIOWrapper(sw);
        sw.init();
        new Thread(sw).start();
        Socket s = peer.accept();
        // Linger with a zero timeout makes `close` reset the connection, so the client's reading
        // thread sees an error instead of a clean end.
        s.setSoLinger(true, 0);
        s.close();
        peer.close();
        assertNotNull(client.errors.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void connectingWhereNobodyListensFails() throws Exception {
        int port = freePort();
        Peer client = new Peer();
        SocketWrapper sw = new SocketWrapper(client.getProtocol(), client, "127.0.0.1", port);
        // Nobody listens on the released port, so init throws with a message naming the host and
        // port, and the wrapper stays not inited.
        Exception e = assertThrows(Exception.class, sw::init);
        assertEquals("Nobody listening on 127.0.0.1:" + port, e.getMessage());
        assertFalse(sw.isInited());

        ServerSocket taken = new ServerSocket(0);
        SocketWrapper listener = new SocketWrapper(client.getProtocol(), client, taken.getLocalPort());
        // Listening on a port already bound must fail with IOException, and must do so within 5
        // seconds instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(IOException.class, listener::init));
        taken.close();
    }
}
