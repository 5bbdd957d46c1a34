/*
 * Contract for a two-way message channel: init opens it, putMessage sends, the set handler
 * receives decoded messages and done closes it.
 */
package ncsa.util.messages;

import java.io.Serializable;

public
interface IOWrapper extends Serializable {
    public void putMessage(Message ht) throws Exception;
    public void setHandler(MessageHandler mh);
    public void setErrorHandler(ErrorHandler eh);
    public ErrorHandler getErrorHandler();
    public void done();

    public void init() throws Exception;
    public boolean isInited();
}
