/*
 * Runs a UDP message test between two peers. With no arguments it receives on port 4000; with any
 * argument it receives on 5000, also starts a sender thread aimed at port 4000, then waits for its
 * receiver to finish.
 */
package ncsa.util.socket.test;

import ncsa.util.messages.AbstractIOWrapper;
import ncsa.util.messages.IOWrapper;
import ncsa.util.socket.SocketWrapper;
import ncsa.util.socket.UDPWrapper;

public class Test {
    static long start;
    final static int PORT = 7213;
    final static boolean UDP = true;
        final static int LIMIT = 1000;

    public static void main(String[] args) {

        try {
            TestMessageHandler tmh=new TestMessageHandler();

            if(args.length==0) {
                IOWrapper iow = WrapperFactory.getWrapper(tmh.getProtocol(), tmh, 4000, 5000, "peer-one.example");
                tmh.setIOWrapper(iow);

                iow.init();

                while(!iow.isInited()) { Thread.sleep(1); }
                // COUNTER only grows when a SocketWrapper is built, so with these UDP wrappers the
                // thread is named SW-0.
                new Thread((AbstractIOWrapper) iow,"SW-" + SocketWrapper.COUNTER).start();
            } else {
                IOWrapper iow = WrapperFactory.getWrapper(tmh.getProtocol(), tmh, 5000, 4000, "peer-two.example");
                tmh.setIOWrapper(iow);

                iow.init();
                while(!iow.isInited()) { Thread.sleep(1); }
                Thread receiver = new Thread((AbstractIOWrapper) iow,"SW-" + SocketWrapper.COUNTER);
                receiver.start();
                // The cast holds because WrapperFactory always returns a UDPWrapper.
                MyThread mt = new MyThread((UDPWrapper)iow);
                mt.start();
                receiver.join();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
