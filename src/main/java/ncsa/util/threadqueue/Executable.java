package ncsa.util.threadqueue;

/**
 * A command that a thread of a ThreadManager executes.
 */
public interface Executable {
    public void execute();
}
