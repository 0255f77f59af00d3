/*
 * Declares the unit of background work whose returned object becomes the callback's result.
 */
package tasks;

/**
 * Work run on a worker thread; its result goes to a ResultCallback.
 */
public interface ResultTask {
    Object call() throws Exception;
}
