/*
 * Decodes one message body from a stream, chosen by its already-read id.
 */
package ncsa.util.messages;

import java.io.DataInputStream;
import java.io.Serializable;

public
interface Protocol extends Serializable {
    public Message getMessage(int id, DataInputStream dis) throws Exception;
}
