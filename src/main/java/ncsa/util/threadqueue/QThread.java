package ncsa.util.threadqueue;

/**
 * A thread of a ThreadManager's pool. It takes commands from the manager's
 * command queue and executes them until it is stopped. A thread flagged to be
 * removed finishes its current command, leaves the active pool for the
 * reservoir, and waits there until it is resumed.
 */
public class QThread extends Thread {

    private ThreadManager m_manager;
    private boolean m_stopped = false;
    private boolean m_suspended = false;
    private boolean m_removing = false;

    public QThread( ThreadGroup group, String name, ThreadManager manager ) {
        super( group, name );
        m_manager = manager;
        setDaemon( true );
    }

    /**
     * Runs until stopped or until the manager has no command queue. A thread flagged to be removed
     * takes no further commands and instead parks in the reservoir.
     */
    public void run() {
        while( !m_stopped ) {
            if( m_removing ) {
                // The thread leaves the pool before it enters the reservoir, and only then waits.
                // When resumed, it loops back and checks the flags again.
                m_manager.removeThreadFromPool( getName() );
                m_manager.returnToReservoir( this );
                waitWhileSuspended();
                continue;
            }
            CommandQueue q = m_manager.getCommandQueue();
            // With no command queue there is nothing to take, so the thread ends for good instead
            // of spinning.
            if( q == null ) {
                break;
            }
            Executable command;
            synchronized( q ) {
                // The flag is read again under the queue lock. A thread flagged after the loop
                // test therefore takes no new command.
                command = isRemoving() ? null : q.pop();
            }
            if( command != null ) {
                try {
                    command.execute();
                }
                catch( Throwable t ) {
                    // Any failure is printed and swallowed, so that one bad command does not end
                    // the pool thread.
                    t.printStackTrace();
                }
            }
        }
    }

    private synchronized void waitWhileSuspended() {
        // Waiting is done in a loop because interrupts are ignored and wakeups may be spurious. A
        // stop also ends the wait.
        while( m_suspended && !m_stopped ) {
            try {
                wait();
            }
            catch( InterruptedException e ) {}
        }
    }

    /**
     * End the run loop once the current command is done.
     */
    public void stopThread() {
        synchronized( this ) {
            m_stopped = true;
            notifyAll();
        }
        // Threads waiting on the queue are woken so that they see the stop flag.
        wakeQueue();
    }

    /**
     * Wake a suspended thread, or start one that was never started.
     */
    public synchronized void resumeThread() {
        m_suspended = false;
        // A thread that was never started has nobody to notify, so it is started, unless it was
        // already stopped.
        if( getState() == State.NEW ) {
            if( !m_stopped ) {
                start();
            }
        }
        else {
            notifyAll();
        }
    }

    public synchronized boolean isSuspended() {
        return( m_suspended );
    }

    public synchronized boolean isRemoving() {
        return( m_removing );
    }

    /**
     * Ask this thread to leave the active pool after its current command.
     */
    public void flagToRemove() {
        synchronized( this ) {
            m_removing = true;
        }
        // Queue waiters are woken so that the flagged thread reaches the removing branch.
        wakeQueue();
    }

    /**
     * Mark this thread as a suspended, reusable reservoir thread.
     */
    public synchronized void clearForReuse() {
        m_removing = false;
        m_suspended = true;
    }

    private void wakeQueue() {
        CommandQueue q = m_manager.getCommandQueue();
        if( q != null ) {
            q.wakeAll();
        }
    }
}
