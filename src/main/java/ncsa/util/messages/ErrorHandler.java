/*
 * Callback through which channels report exceptions from their receive loops.
 */
package ncsa.util.messages;

public
interface ErrorHandler {
    public void failure(Exception e);
}
