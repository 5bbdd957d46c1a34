/*
 * Acknowledgment message with id 2 and no body, so on the wire it is just the id.
 */
package ncsa.util.socket.test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

import ncsa.util.messages.Message;

class AckMessage implements Message, Serializable {

  public final int getId() {return 2;}

  public void pickle(DataOutputStream dos) throws Exception {
  }

  public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
  }

}
