/*
 * Test handler that decodes ids 1 and 2 into IntMessage and AckMessage, counts incoming messages,
 * and closes its channel once the count reaches Test.LIMIT or on any reported failure, printing
 * the time elapsed since the first message.
 */
package ncsa.util.socket.test;

import java.io.DataInputStream;

import ncsa.util.messages.AbstractMessageHandler;
import ncsa.util.messages.ErrorHandler;
import ncsa.util.messages.Message;
import ncsa.util.messages.Protocol;

class TestMessageHandler extends AbstractMessageHandler implements ErrorHandler {

  TestMessageHandler() {
    super(new Protocol() {
      public Message getMessage(int id, DataInputStream dis) throws Exception {
        if(id == 1) {
          IntMessage m = new IntMessage();
          m.unpickle(dis,null);
          return m;
        } else if(id == 2) {
            AckMessage a = new AckMessage();
            a.unpickle(dis,null);
            return a;
        } else {
            // Unknown ids decode to null, which handleMessage counts as a non-IntMessage.
            return null;
        }
      }
    });
  }

  /**
   * Needs the channel from setIOWrapper, or this throws NullPointerException.
   */
  public void completed() {
      channel.done();
  }

    public void failure(Exception e) {
        completed();
    }

  int count=0;
  long starttime = -1;

  public void handleMessage(Message message) {
        if(count % 100==0 && message instanceof IntMessage)
            System.out.println("message " + ((IntMessage)message).count + ":" + count);
    if (message instanceof IntMessage) {

        if (starttime==-1)
            starttime=System.currentTimeMillis();
      count++;
      if(count==Test.LIMIT) {
        completed();

          System.out.println("receiver run time was " +
                  (System.currentTimeMillis()-starttime));
          return;
      }
    } else {
        if (starttime==-1)
            starttime=System.currentTimeMillis();
        // Post-increment: this fires when count was already LIMIT, so with LIMIT 1000 it triggers
        // on the 1001st non-IntMessage.
        if((count++)==Test.LIMIT) {
          System.out.println("sender run time was " +
                  (System.currentTimeMillis()-starttime));
          completed();
        }
    }
  }
}
