/*
 * Tests ThreadManager's pool against its reservoir. Threads move between the active pool and the
 * reservoir as they are removed and added, commands pushed on the queue are run by active threads,
 * and `destroy` ends every thread. Counts change on other threads, so `waitFor` polls for them
 * before asserting.
 */
package ncsa.util.threadqueue;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadManagerTest {

    static void waitFor(ThreadManager tm, int active, int pooled) throws InterruptedException {
        // Polls up to 200 times at 10 ms until both the managed and reservoir counts match.
        for (int i = 0; i < 200 && (tm.getManagedThreadCount() != active
                || tm.getReservoirThreadCount() != pooled); i++)
            Thread.sleep(10);
        assertEquals(active, tm.getManagedThreadCount());
        assertEquals(pooled, tm.getReservoirThreadCount());
    }

    @Test
    void poolRunsEveryCommandAndMovesThreadsBetweenPoolAndReservoir() throws Exception {
        // Starts with 3 active threads and 5 in the reservoir.
        ThreadManager tm = ThreadManager.sMakeManager("T", 3, 5);
        waitFor(tm, 3, 5);
        final CountDownLatch done = new CountDownLatch(40);
        final Set threads = Collections.synchronizedSet(new HashSet());
        for (int i = 0; i < 40; i++)
            tm.getCommandQueue().push(new Executable() {
                public void execute() {
                    threads.add(Thread.currentThread().getName());
                    done.countDown();
                }
            });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only the 3 active threads can take commands, so at most 3 distinct thread names appear.
        assertTrue(threads.size() >= 1 && threads.size() <= 3);

        assertTrue(tm.removeThread());
        // Removing one active thread moves it to the reservoir: 3 and 5 become 2 and 6.
        waitFor(tm, 2, 6);
        for (int i = 0; i < 7; i++)
            tm.addThread(true);
        // Seven adds draw all 6 reservoir threads and create one more: 2 + 7 = 9 active, 0 pooled.
        waitFor(tm, 9, 0);
        assertTrue(tm.removeThreads(7));
        waitFor(tm, 2, 7);
        // Removing 3 fails with only 2 active, and adding 0 reports false.
        assertFalse(tm.removeThreads(3));
        assertFalse(tm.addThreads(0, true));

        // threads taken back from the reservoir, started or never started, run commands
        final CountDownLatch again = new CountDownLatch(1);
        tm.removeThreads(2);
        // All 9 threads are now in the reservoir, which holds both started and never-started ones.
        waitFor(tm, 0, 9);
        tm.addThreads(9, true);
        waitFor(tm, 9, 0);
        tm.getCommandQueue().push(new Executable() {
            public void execute() {
                again.countDown();
            }
        });
        assertTrue(again.await(5, TimeUnit.SECONDS));

        ThreadGroup group = Thread.currentThread().getThreadGroup();
        tm.destroy();
        assertNull(tm.getCommandQueue());
        // After `destroy` the queue is gone, the managed count reads -1 and adding a thread fails.
        assertEquals(-1, tm.getManagedThreadCount());
        assertFalse(tm.addThread(true));
        for (int i = 0; i < 200 && countQThreads(group) > 0; i++)
            Thread.sleep(10);
        assertEquals(0, countQThreads(group));
    }

    static int countQThreads(ThreadGroup ignored) {
        int n = 0;
        // Counts live QThreads whose names carry the `T -- ` prefix, meaning those of this manager
        // named `T`.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof QThread && t.getName().startsWith("T -- "))
                n++;
        return n;
    }
}
