/*
 * Sends and receives messages as single UDP datagrams, each holding an int id followed by the
 * message's pickled body. One constructor binds a port to receive on, the other lets the system
 * pick a local port; the destination comes from the constructor or setInetAddress. run, meant for
 * its own thread, decodes each datagram through the protocol, hands the result to the handler and
 * records the sender's address as the new destination. init and done do nothing, and isInited is
 * always true.
 */
package ncsa.util.socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ncsa.util.messages.AbstractIOWrapper;
import ncsa.util.messages.Message;
import ncsa.util.messages.Protocol;

public class UDPWrapper extends AbstractIOWrapper {
    DatagramSocket socket;
    InetAddress machine;
    int port;
    boolean inited = false;
    Protocol protocol;

    public UDPWrapper(Protocol p, int port) throws Exception {
        socket = new DatagramSocket(port);
        System.out.println("Listening on " + port);
        this.port = port;
        protocol = p;
    }

    public UDPWrapper(Protocol p, InetAddress machine, int port) throws Exception {
        socket = new DatagramSocket();
        this.machine=machine;
        this.port = port;
        protocol = p;
    }

    public void setInetAddress(InetAddress ia, int port) {
        this.machine = ia;
        this.port = port;
    }

    public void putMessage(Message ht) throws Exception {
       

        try {
            // The whole message must fit one datagram, and the receiver reads into a PACKETSIZE
            // buffer, so anything longer is truncated there.
            byte[] buf = serialize(ht);

            DatagramPacket dp = new DatagramPacket(buf, buf.length, machine, port);
            socket.send(dp);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    private byte[] serialize(Message tmp) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeInt(tmp.getId());
        tmp.pickle(dos);
        dos.close();
        baos.close();

        return baos.toByteArray();

    }


    public void done() {
    }

    public void init() throws Exception {
    }

    public boolean isInited() {
        return true;
    }

    private final boolean debug = false;

    public void run() {

        while (socket != null) {
            try {
                DatagramPacket dp = new DatagramPacket(new byte[SocketWrapper.PACKETSIZE], SocketWrapper.PACKETSIZE);
                socket.receive(dp);
                // Later putMessage calls go to the last sender's address, but to the port already
                // stored here.
                machine = dp.getAddress();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dp.getData()));

                int type = dis.readInt();
                Message message = protocol.getMessage(type, dis);
                getHandler().handleMessage(message);

            } catch (EOFException e) {
                e.printStackTrace();
                break;

            } catch (IOException ioe) {
                System.out.println("Read failed");
                getErrorHandler().failure(ioe);
                break;
            } catch (Exception exe) {
                System.out.println("Exception!");
                getErrorHandler().failure(exe);
                break;
            }
        }
    }
}
