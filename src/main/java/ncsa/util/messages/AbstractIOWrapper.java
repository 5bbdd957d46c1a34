/*
 * Base for message channels: holds the handler that gets incoming messages and the error handler
 * for failures, while subclasses supply the transport, sending and the receive loop in run.
 */
package ncsa.util.messages;

public
abstract
class AbstractIOWrapper implements IOWrapper, Runnable {

    protected MessageHandler handler = null;

    /**
     * Transient, so a deserialized wrapper comes back without an error handler.
     */
    transient ErrorHandler errorHandler = null;

    public void setHandler(MessageHandler hdl) {
        handler = hdl;
    }

    public MessageHandler getHandler() {
        return handler;
    }

    public void setErrorHandler(ErrorHandler er) {errorHandler = er;}
    public ErrorHandler getErrorHandler() {return errorHandler;}

    public abstract void run();
    public abstract void putMessage(Message ht) throws Exception;
    public abstract void done();
    public abstract void init() throws Exception;
    public abstract boolean isInited();
}
