package ncsa.util.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

/**
 * Message type interface for pickling messages.
 *
 */
public
interface Message extends Serializable {
    /**
     * Each message should have an integer id.
     */
    public int getId();

    /**
     * It should write its own data to an output stream
     */
    public void pickle(DataOutputStream dos) throws Exception;

    /**
     * Reads the message's data back from the stream; a classloader is passed in
     * for loading any classes the data needs.
     */
    public void unpickle(DataInputStream dis, ClassLoader l) throws Exception;
}
