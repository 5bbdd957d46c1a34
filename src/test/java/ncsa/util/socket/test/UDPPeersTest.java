/*
 * Sends three IntMessages and an AckMessage from one UDPWrapper to another listening on the
 * loopback address. It expects them to arrive in order, carrying their values. The receiver puts
 * each message on a queue, which the test polls with a timeout.
 */
package ncsa.util.socket.test;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ncsa.util.messages.Message;
import ncsa.util.socket.UDPWrapper;

class UDPPeersTest {

    @Test
    void intMessagesCrossBetweenTwoPeers() throws Exception {
        DatagramSocket probe = new DatagramSocket(0);
        // Binding port 0 picks a free UDP port, which is released so the listener can bind it.
        int port = probe.getLocalPort();
        probe.close();

        final BlockingQueue got = new LinkedBlockingQueue();
        TestMessageHandler receiver = new TestMessageHandler() {
            public void handleMessage(Message m) {
                got.add(m);
            }
        };
        UDPWrapper listening = new UDPWrapper(receiver.getProtocol(), port);
        listening.setHandler(receiver);
        Thread t = new Thread(listening);
        // A daemon thread cannot keep the JVM alive once the test ends.
        t.setDaemon(true);
        t.start();

        // The sender reuses the receiver's protocol, so both sides encode and decode messages the
        // same way.
        UDPWrapper sending = new UDPWrapper(receiver.getProtocol(), InetAddress.getByName("127.0.0.1"), port);
        for (int i = 0; i < 3; i++)
            sending.putMessage(new IntMessage(i * 100));
        for (int i = 0; i < 3; i++)
            assertEquals(i * 100, ((IntMessage) got.poll(5, TimeUnit.SECONDS)).count);
        sending.putMessage(new AckMessage());
        assertTrue(got.poll(5, TimeUnit.SECONDS) instanceof AckMessage);
    }
}
