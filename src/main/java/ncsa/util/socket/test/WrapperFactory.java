/*
 * Builds a UDPWrapper receiving on listenport and attached to the handler; remoteport -1 leaves no
 * destination, so replies use the last sender's address with the listen port.
 */
package ncsa.util.socket.test;

import java.net.InetAddress;

import ncsa.util.messages.IOWrapper;
import ncsa.util.messages.MessageHandler;
import ncsa.util.messages.Protocol;
import ncsa.util.socket.UDPWrapper;

class WrapperFactory {


    final static IOWrapper getWrapper(Protocol p, MessageHandler mh, int listenport, int remoteport, String remote) throws Exception {

        UDPWrapper t = new UDPWrapper(p, listenport);
        if (remoteport != -1)
            t.setInetAddress(InetAddress.getByName(remote), remoteport);
        t.setHandler(mh);
        return t;
    }
}
