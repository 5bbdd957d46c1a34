/*
 * Receiver of decoded messages, which also exposes the protocol for decoding them.
 */
package ncsa.util.messages;

public
interface MessageHandler {

  public void handleMessage(Message msg);
  public void setIOWrapper(IOWrapper iow);
  public Protocol getProtocol();
}
