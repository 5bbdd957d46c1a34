/*
 * Sends Test.LIMIT IntMessages numbered from 0 through the UDP wrapper, one every 200 ms; a failed
 * send is printed and the loop continues.
 */
package ncsa.util.socket.test;

import ncsa.util.socket.UDPWrapper;

class MyThread extends Thread {

    UDPWrapper udp;

    MyThread(UDPWrapper udp) {
        this.udp = udp;
    }

    public void run() {

        for(int i=0;i<Test.LIMIT;i++) {
            try {
                udp.putMessage(new IntMessage(i));
                sleep(200);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
