package ncsa.util.threadqueue;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class manages a thread pool for a Thread Queue or other group of threads
 * executing some task.
 * <p>
 * The thread count can be set on creation and changed dynamically.  This allows
 * the user to assign more threads to execute parts of a program based on needs.
 * <p>
 * The clients of this class should instantiate this class through the static method:
 *        <code>sMakeManager()</code>.
 * <p>
 * ThreadManager implements both an <b>active thread pool</b> as well as an <b>inactive thread pool</b>.
 * The active pool contains threads which wait for a new command to be placed in
 * the command queue. The inactive pool (the reservoir) stores threads which are not
 * immediately needed. When active threads are added, the inactive thread pool
 * will be checked first and its threads will be used before new threads are created.
 * <p>
 * See the test command at the bottom of this class for an example of how to use
 * a ThreadManager in a class.
 * <p>
 * Here is the general calling order for an application using this class:
 * <ol>
 *  <li><code>myManager = sMakeManager("ManagerName");</code></li>
 *  <li><code>commandQ = myManager.getCommandQueue();</code></li>
 *  <li><code>commandQ.push( new TestCommand( i ) );</code></li>
 *  <li><code>myManager.removeThreads( numThreadsToRemove );</code></li>
 *  <li><code>myManager.addThreads( numThreadsToAdd, true );</code></li>
 *  <li>...</li>
 *  <li><code>myManager.destroy();</code></li>
 * </ol>
 *
 */
public class ThreadManager {
    // Instance variables:
    private    String m_threadGroupName = "ExecutorThreadGroup";

    // defaultActiveThreadPoolSize is the default number of threads in the active thread pool.
    // It is the number of threads set aside to execute Executable commands.
    private final int m_defaultActiveThreadPoolSize = 5;

    // defaultInactiveThreadPoolSize is the default number of threads in the inactive thread pool.
    // This thread pool is for the storage of threads which are not immediately needed.
    private final int m_defaultInactiveThreadPoolSize = 5;

    private String       m_managerName;   // Name of this manager.
    private CommandQueue m_commandQueue;  // The command queue to obtain commands from.
    private ThreadGroup  m_myThreadGroup; // ThreadGroup to put created threads in.
    private Hashtable    m_threads;       // Active Thread Pool
    private Stack        m_myThreadReservoir; // Inactive Thread Pool

    /**
     * The counter only grows, including for threads made for the reservoir, so names are not
     * reused within one manager.
     */
    private int m_numThreadNamesCreated; // A number incremented every time a name is created,
                                         // this allows for unique identifiers of threads (by name).
    boolean m_stopped; 

    // Create a Thread Manager instance with the default thread counts.
    /**
     * @param name The name of the new Thread Manager to create.
     */
    public ThreadManager( String name ) {
        m_stopped = false;
        m_commandQueue = null;
        m_myThreadGroup = null;
        m_threads = new Hashtable();
        m_managerName = name;
        m_numThreadNamesCreated = 0;
        m_myThreadReservoir = new Stack();

        // For a manager named "Pool" this gives "Pool -- ThreadGroup". A null name becomes "null
        // -- ThreadGroup" through String.valueOf.
        m_threadGroupName = new StringBuffer( String.valueOf( getManagerName() ) ).append(" -- ").
                                                   append("ThreadGroup").toString();
        // The group must be set before any addThreads call, since newThread and makeThread create
        // every QThread in getThreadGroup().
        setThreadGroup( new ThreadGroup( m_threadGroupName ) );
        // Make the thread group a daemon group, so it is destroyed automatically
        // once its last thread has stopped.
        getThreadGroup().setDaemon( true );

        setCommandQueue( new CommandQueue() );

        // Now, install the specified number of threads into the thread pool
        addThreads( m_defaultActiveThreadPoolSize, true );
        // Active threads are added before the reservoir is filled, because newThread pops
        // reservoir threads first. With the default 5 and 5, the pool gets 5 new threads and the
        // reservoir 5 more. In the other order, the 5 active adds would take the 5 reservoir
        // threads and leave the reservoir empty.
        addThreads( m_defaultInactiveThreadPoolSize, false );
    }

    /**
     * Counts are not checked here, and the results of addThreads are ignored. sMakeManager is the
     * entry that rejects threadNum <= 0 and threadNumInactive < 0.
     */
    public ThreadManager( String name, int threadNum, int threadNumInactive ) {
        m_stopped = false;
        m_commandQueue = null;
        m_myThreadGroup = null;
        m_threads = new Hashtable();
        m_managerName = name;
        m_numThreadNamesCreated = 0;
        m_myThreadReservoir = new Stack();

        m_threadGroupName = new StringBuffer( String.valueOf( getManagerName() ) ).append(" -- ").
                                                   append("ThreadGroup").toString();
        setThreadGroup( new ThreadGroup( m_threadGroupName ) );
        // Daemon group, as in the default constructor: destroyed automatically once its last
        // thread has stopped.
        getThreadGroup().setDaemon( true );

        setCommandQueue( new CommandQueue() );

        // Now, install the specified number of threads into the thread pool
        addThreads( threadNum, true );
        // Same order as the default constructor, so the reservoir keeps all threadNumInactive
        // threads.
        addThreads( threadNumInactive, false );
    }

    /**
     * Static method to make and return a ThreadManager, with the default number of threads.
     * @param name The name of the new Thread Manager to create.
     * @return ThreadManager A new Thread Manager instance.
     */
    public static ThreadManager sMakeManager( String name ) {
        return ( new ThreadManager( name ) );
    }

    /**
     * Static method to make and return a ThreadManager with the given thread counts.
     * @param name The name of the new Thread Manager to create.
     * @param threadNum The initial thread count to use in the new thread pool. 
     *                  (active threads)
     * @param threadNumInactive The initial thread count to use in the new thread reservoir.
     *                          (inactive threads)
     * @return ThreadManager A new Thread Manager instance, or null if a count is invalid.
     */
    public static ThreadManager sMakeManager( String name,
                                              int threadNum,
                                              int threadNumInactive ) {
        // Invalid counts give null rather than an exception, so callers must check the result.
        if( threadNum <= 0 ) {
            System.out.println( new StringBuffer("ERROR -- ThreadManager.sMakeManager(...): ").
                    append( "threadNum must be > 0: " ).append( threadNum ).
                    append(" is invalid" ).toString( ) );
            return ( null );
        }

        if( threadNumInactive < 0 ) {
            System.out.println( new StringBuffer("ERROR -- ThreadManager.sMakeManager(...): ").
                    append( "threadNumInactive must be >= 0: " ).
                    append( threadNumInactive ).append(" is invalid" ).toString( ) );
            return ( null );
        }

        return ( new ThreadManager( name, threadNum, threadNumInactive ) );
    }

    /**
     *  Prepare the ThreadManager instance for destruction.  Remove all threads.
     */
    public synchronized void destroy() {
        // A second destroy() returns at once, so calling it twice is harmless.
        if( m_stopped ) {
            return;
        }

        m_stopped = true;
        m_myThreadGroup     = null;

        // Stop and Clear the active threads from the hash table:
        Enumeration e = m_threads.elements();
        while( e.hasMoreElements() ) {
            QThread t = ( ( QThread )e.nextElement() );
            t.stopThread();
        }
        // From here on m_threads is null; the public methods reach it only after their isStopped()
        // check.
        if( m_threads != null ) {
            m_threads.clear();
            m_threads = null;
        }

        // Stop and clear the threads from the inactive reservoir:
        e = m_myThreadReservoir.elements();
        QThread t;
        while( e.hasMoreElements() ) {
            t = ( ( QThread )e.nextElement() );
            t.stopThread();
            // Reservoir threads are woken after being stopped; active threads above only get
            // stopThread().
            t.resumeThread(); // If this is a suspended thread, then we need to
                              // notify it.  This will wake up the thread and
                              // cause it to exit its run-loop.
        }
        // Now, clear the thread reservoir.
        if( m_myThreadReservoir != null ) {
            m_myThreadReservoir.removeAllElements();
            m_myThreadGroup = null;
        }
        // Now, free up our command queue.
        m_commandQueue.destroy( );
        m_commandQueue = null;
        Runtime.getRuntime( ).gc( );
    }

    /**
     * Get the command queue assigned to this thread manager.
     * @return CommandQueue This Thread Manager's command queue.
     */
    public CommandQueue getCommandQueue() {
        // Returns null after destroy(); callers holding the queue from earlier keep a destroyed
        // queue.
        if( isStopped() ) {
            return ( null );
        }
        return( m_commandQueue );
    }

    /**
     * Get the name assigned to this thread manager.
     * @return java.lang.String This Thread Manager's assigned name.
     */
    public    String getManagerName() {
        return( m_managerName );
    }

    /**
     * Add a thread to the active thread pool, or to the inactive reservoir.
     * 
     * @param active If true, add the thread to the active thread pool (reusing a
     *               reservoir thread if one is available).
     *               If false, create a new thread and store it in the reservoir.
     * @return boolean True if successful.
     */
    public synchronized boolean addThread( boolean active ) {
        if( isStopped() ) {
            return( false );
        }
        QThread tmpT;
        // Try to obtain a thread to put in the pool:
        try {
            // Only active adds draw on the reservoir; an inactive add always makes a fresh thread,
            // since popping one just to push it back would gain nothing.
            if( active )
                tmpT = newThread();
            else
                tmpT = makeThread();
        }
        catch( Exception e ) {
            System.out.println( new StringBuffer("ERROR: ThreadManager.addThread ").
                    append( "-- Unable to create new thread: ").append(e).toString() );
            return( false );
        }
        if( active ) {
            addThreadToPool( tmpT );
            // Now, start the thread, or wake it up if it was reused from the reservoir:
            if( tmpT.isSuspended() ) {
                tmpT.resumeThread();
            }
            else
                tmpT.start();
        }
        else {
            returnToReservoir( tmpT );
        }
        return( true );
    }
    
    /**
     * Add N threads to the active thread pool or the inactive reservoir.
     * @param count The number of thread to add the pool or reservoir.
     * 
     * @param active If true, then add threads to the active thread pool.
     *               If false, then add them to the inactive thread reservoir.
     * @return boolean True if successful, false otherwise.
     */
    public synchronized boolean addThreads( int count, boolean active ) {
        if( isStopped() ) {
            return( false );
        }
        // Zero is accepted only for the reservoir, so a manager may start with an empty reservoir
        // but never with zero active threads.
        if( ( count < 0 ) || ( ( count == 0 ) && active ) ) {
            System.out.println( new StringBuffer("ERROR -- ThreadManager.addThreads(): ").
                    append( "thread count must be > 0: " ).append( count ).
                    append(" is invalid" ).toString( ) );
            return( false );
        }
        // No rollback on failure. If count is 5 and the fourth add fails, 3 threads stay added and
        // the message reads "only 3 of 5".
        for( int i = 0; i < count; i++ ) {
            if( !addThread( active ) ) {
                System.out.println( new StringBuffer("ERROR: ThreadManager.addThreads(...) -- ").
                        append( "only " ).append( i ).append( " of " ).
                        append( count ).append( 
                        "threads created." ).toString( ) );
                return( false );
            }
        }
        return( true );
    }

    /**
     * Returns the current number of threads in the active thread pool.
     * @return int The number of active executor threads waiting to execute a command.
     */
    public synchronized int getManagedThreadCount() {
        if( isStopped() ) {
            // -1 marks a destroyed manager, distinct from an empty pool (0).
            return( -1 );
        }
        return( m_threads.size() );
    }

    /**
     * Returns the current number of threads in the reservoir.
     * @return int The number of inactive executor threads pooled.
     */
    public int getReservoirThreadCount() {
        if( isStopped() ) {
            // -1 after destroy(), as in getManagedThreadCount.
            return( -1 );
        }
        return( getReservoir().size() );
    }

    /**
     * This method will attempt to remove an active thread from the thread pool.
     * @return boolean True if successful.
     */
    public synchronized boolean removeThread() {
        if( isStopped() ) {
            return( false );
        }
        // Enumerate through the thread pool, and find a working qThread to un activate.
        Enumeration e = getThreads();
        if ( getManagedThreadCount() > 0 ) {
            QThread tmpT;
            while( e.hasMoreElements() ) {
                tmpT = ( QThread )e.nextElement();
                // The thread is only flagged. It stays in m_threads, and in getManagedThreadCount,
                // until removeThreadFromPool takes it out by name. Threads already flagged are
                // skipped so that no thread is flagged twice.
                if( !tmpT.isRemoving() ) {
                    // Remove this guy:
                    tmpT.flagToRemove();
                    return( true );
                }
            }
        }
        System.out.println(
            "ERROR: ThreadManager.removeThread() -- No threads available for removal." );
        return( false );
    }

    /**
     * This method will attempt to remove N active threads from the thread pool.
     * @param count int ther number of threads to remove.
     * @return boolean True if successful.
     */
    public synchronized boolean removeThreads( int count ) {
        if( isStopped() ) {
            return( false );
        }
        if( count <= 0 ) {
            System.out.println( new StringBuffer("ERROR -- ThreadManager.addThreads():").
                    append( " thread count must be > 0: " ).append( count ).
                    append(" is invalid").toString() );
            return( false );
        }
        // Enumerate through the thread pool, and find a working qThread to un activate.
        if( getManagedThreadCount() > 0 ) {
            Enumeration e = getThreads();
            QThread tmpT;
            // Only unflagged threads count. With 8 in the pool and 3 flagged, at most 5 more can
            // be removed.
            int numNotRemoving = 0;
            while( e.hasMoreElements() ) {
                tmpT = ( QThread )e.nextElement();
                if( !tmpT.isRemoving() ) {
                    numNotRemoving++;
                }
            }
            if( count > numNotRemoving ) {
                System.out.println(
                    "ERROR: ThreadManager.removeThread() -- Number of threads asked to " +
                    "remove is more than available." );
                return( false );
            }
            // Removing every unflagged thread is allowed; it only prints a warning.
            if( count == numNotRemoving ) {
                System.out.println(
                    "WARNING: ThreadManager.removeThread() -- Number of threads " +
                    "asked to remove will leave 0 active." );
            }
            // removeThreadFromPool shares this lock, so the pool cannot shrink between the count
            // above and this loop. Each removeThread call rescans from the start.
            for( int i = 0; i < count; i++ ) {
                if( !removeThread() ) {
                    System.out.println( new StringBuffer("ERROR: ThreadManager.removeThreads(...) -- ").
                            append( "only " ).append( i ).append( " of " ).
                            append( count ).append( "threads removed." ).toString( ) );
                    return( false );
                }
            }
            return( true );
        }
        System.out.println(
            "ERROR: ThreadManager.removeThread() -- No threads available for removal." );
        return( false );
    }

    /**
     * The name must be the key used by addThreadToPool, i.e. the thread's getName().
     */
    synchronized boolean removeThreadFromPool( String name ) {
        if( m_threads.remove( name ) == null ) {
            System.out.println(
                    "ERROR: ThreadManager.removeThreadFromPool -- named thread not found in pool." );
            return( false );
        }
        return( true );
    }

    /**
     * Store an expendable thread in the reservoir to be reused.
     * @param t The thread to be re-cycled into the thread reservoir.
     */
    void returnToReservoir( QThread t ) {
        // Each thread is cleared before it enters the reservoir, so no uncleared thread sits
        // there.
        t.clearForReuse();
        getReservoir().push(t);
    }

    protected void setCommandQueue( CommandQueue Q ) {
        m_commandQueue = Q; 
    }

    private boolean isStopped( ) { return( m_stopped ); }

    /**
     * This method will either grab an empty thread from the reservoir, or else
     * create a new thread belonging to this manager's thread group.
     * @return QThread A new thread not currently part of the thread pool.
     * @exception SecurityException
     */
    private QThread newThread() throws SecurityException {
        QThread t;
        try {
            // Stack.pop throws EmptyStackException when the reservoir is empty, and that is the
            // signal to create a thread instead. Reuse is LIFO: the thread pushed last is taken
            // first.
            t = ( QThread )getReservoir().pop();
        }
        catch ( EmptyStackException e ) {
            t = new QThread( getThreadGroup(), getNextThreadName(), this );
        }
        return( t );
    }

    /**
     * This method will create a new thread.
     * @return QThread A new thread not currently part of the thread pool.
     * @exception SecurityException
     */
    private QThread makeThread() throws SecurityException {
        QThread t = new QThread( getThreadGroup(), getNextThreadName(), this );
        return( t );
    }

    private ThreadGroup getThreadGroup() {
        return( m_myThreadGroup );
    }

    private void setThreadGroup( ThreadGroup g ) {
        m_myThreadGroup = g;
    }

    private Enumeration getThreads() {
        return( m_threads.elements() );
    }

    /**
     * Manager "TestManager", third name, clock at 1000 ms gives "TestManager -- 3 -- 1000". The
     * counter alone keeps names unique within one manager.
     */
    private synchronized String getNextThreadName() {
        m_numThreadNamesCreated++;
         return(
           new StringBuffer( String.valueOf( getManagerName() ) ).append(" -- ").
                  append( m_numThreadNamesCreated ).
                  append(" -- " ).append( System.currentTimeMillis() ).
                  toString() );
    }

    private synchronized void addThreadToPool( QThread t ) {
        // Keyed by thread name, so a second thread with the same name would replace the first.
        // getNextThreadName keeps names distinct.
        m_threads.put( t.getName(), t );
    }

    private Stack getReservoir() {
        return( m_myThreadReservoir );
    }
    
    // Test Methods:
    public static void main( String args[] ) {
        // Testing constructors:
        System.out.println( new StringBuffer("Current thread: ").
                append( Thread.currentThread().getName() ).toString() );
        // 3 active threads and 5 in the reservoir.
        ThreadManager tm = ThreadManager.sMakeManager( "TestManager", 3, 5 );
        CommandQueue cq  = tm.getCommandQueue();

        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Active Threads: ").
                append(tm.getManagedThreadCount()).toString());
        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Pooled Threads: ").
                append(tm.getReservoirThreadCount()).toString());

        for( int i = 1; i <= 15; i++ ) {
            cq.push( new TestCommand( i ) );
        }

        // Flags one thread; the pool count drops only once that thread leaves the pool.
        tm.removeThread();

        System.out.println( "Remove a thread" );

        try {
            Thread.sleep( 1000 );
        }
        catch( Exception e ) {}

        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Active Threads: ").
                append(tm.getManagedThreadCount()).toString());
        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Pooled Threads: ").
                append(tm.getReservoirThreadCount()).toString());

        // The first 5 adds pop the reservoir and the last 2 create new threads, so the reservoir
        // then reports 0.
        for ( int i = 0; i < 7; i++ )
            tm.addThread( true );

        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Active Threads: ").
                append(tm.getManagedThreadCount()).toString());
        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Pooled Threads: ").
                append(tm.getReservoirThreadCount()).toString());

        for( int i = 16; i <= 30; i++ ) {
                cq.push( new TestCommand( i ) );
        }

        tm.removeThreads( 7 );

        System.out.println( "Seven  threads removed" );

        try {
            Thread.sleep( 1000 );
        }
        catch( Exception e ) {}

        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Active Threads: ").
                append(tm.getManagedThreadCount()).toString());
        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Pooled Threads: ").
                append(tm.getReservoirThreadCount()).toString());

        // Inactive adds always create new threads, so the reservoir goes from 0 to 5.
        tm.addThreads( 5, false );

        System.out.println( "5 threads added to the reservoir" );

        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Active Threads: ").
                append(tm.getManagedThreadCount()).toString());
        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Pooled Threads: ").
                append(tm.getReservoirThreadCount()).toString());

        // 5 of the 20 come from the reservoir and 15 are new, leaving the reservoir at 0.
        tm.addThreads( 20, true );

        System.out.println( "20 active threads added" );

        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Active Threads: ").
                append(tm.getManagedThreadCount()).toString());
        System.out.println(new StringBuffer(">>>>>>>>>>>>>>> Pooled Threads: ").
                append(tm.getReservoirThreadCount()).toString());
        for( int i = 31; i <= 100; i++ ) {
                cq.push( new TestCommand( i ) );
        }

        System.out.println("Remove 22 thread -- more than exists" );
        // Expected to fail with the "more than available" message.
        tm.removeThreads( 22 );

        // Keep the main thread alive while the worker threads run.
        for( ; ; ) {
	      try {
		 synchronized( Thread.currentThread() ) {
		    // No code notifies this monitor and exceptions are swallowed, so main never returns.
		    Thread.currentThread().wait();
		 }
	       }
	      catch ( Exception e ) {}
        }
    }

    /**
     * Prints its number and the name of the executing thread, which shows which pool thread ran
     * each command.
     */
    static class TestCommand implements Executable {
        private int num = 0;

        public TestCommand( int comNum ) {
            num = comNum;
        }

        public void execute() {
            System.out.println( new StringBuffer("This is command: ").
                    append( num ).append( " executing on thread: " ).
                    append( Thread.currentThread().getName() ).toString() );
        }
    }
}
