/*
 * Base for message consumers that pairs a protocol, which channels use to decode incoming bytes,
 * with the channel this handler is attached to; subclasses only implement handleMessage.
 */
package ncsa.util.messages;

import java.util.Observable;

abstract public class AbstractMessageHandler extends Observable implements MessageHandler {
    protected IOWrapper channel;
    protected Protocol protocol;

    protected AbstractMessageHandler() {
      channel = null;
      protocol = null;  
    }

    protected AbstractMessageHandler(Protocol p) {
      channel = null;
      protocol = p;
    }

    protected AbstractMessageHandler(Protocol p, IOWrapper iow) {
        channel=iow;
        protocol=p;
    }

    /**
     * Links both ways: the channel is stored here and this handler becomes the channel's receiver,
     * so a null wrapper throws NullPointerException.
     */
    public synchronized void setIOWrapper(IOWrapper iow) {
        channel=iow;
        iow.setHandler(this);
    }

  public abstract void handleMessage(Message msg);

  public synchronized void done() {
    if(channel!=null) {
      channel.done();
      // drop the reference to the closed channel
      channel = null;
    }
  }

  public Protocol getProtocol() {return protocol;}
  public void setProtocol(Protocol p) {protocol=p;}
}
