/*
 * Test message with id 1 that carries a counter; its body is the count, a fixed greeting string
 * and a 100-byte array written as a serialized object.
 */
package ncsa.util.socket.test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ncsa.util.messages.Message;

class IntMessage  implements Message, Serializable {

  /**
   * the value of this integer
   */
  int count;
    byte[] b = new byte[100];
  /**
   * standard constructors
   */
  IntMessage() {
    count = 0;
  }

  IntMessage(int c) {
    count = c;
  }

  public final int getId() {return 1;}

  public final void increment()  {
    count++;
  }

  public final String toString() {
    return "Integer = " + count;
  }

  public void pickle(DataOutputStream dos) throws Exception {
      dos.writeInt(count);
      dos.writeUTF("Hi, how the heck are ya?");
      new ObjectOutputStream(dos).writeObject(b);
  }

  /**
   * Reads the fields in the order pickle wrote them; the string and array are read only to consume
   * them, and deserialization accepts only byte arrays, throwing InvalidClassException for any
   * other class in the stream.
   */
  public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
      count = dis.readInt();
      dis.readUTF();
      new ObjectInputStream(dis) {
          protected Class<?> resolveClass(ObjectStreamClass desc)
                  throws IOException, ClassNotFoundException {
              if (!byte[].class.getName().equals(desc.getName())) {
                  throw new InvalidClassException(desc.getName(), "unexpected class in message");
              }
              return super.resolveClass(desc);
          }
      }.readObject();
  }

}
