package ncsa.util.threadqueue;

import java.util.LinkedList;

/**
 * A first in, first out queue of Executable commands, shared by the threads
 * of a ThreadManager.
 */
public class CommandQueue {

    private LinkedList m_commands = new LinkedList();
    private boolean    m_destroyed = false;

    /**
     * Add a command to the end of the queue and wake a waiting thread.
     * @param command The command to execute.
     */
    public synchronized void push( Executable command ) {
        m_commands.addLast( command );
        notify();
    }

    /**
     * Take the first command, waiting for one if the queue is empty.
     * @return Executable The command, or null if the wait was interrupted
     *         without a command, or the queue was destroyed.
     */
    public synchronized Executable pop() {
        if( m_commands.isEmpty() && !m_destroyed ) {
            try {
                wait();
            }
            catch( InterruptedException e ) {}
        }
        if( m_destroyed || m_commands.isEmpty() ) {
            return( null );
        }
        return( ( Executable )m_commands.removeFirst() );
    }

    /**
     * Wake every waiting thread, so it can look at its flags.
     */
    public synchronized void wakeAll() {
        notifyAll();
    }

    /**
     * Drop the queued commands and wake every waiting thread.
     */
    public synchronized void destroy() {
        m_destroyed = true;
        m_commands.clear();
        notifyAll();
    }
}
