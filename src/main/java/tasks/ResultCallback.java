/*
 * Declares the single method through which a finished task's result object is delivered.
 */
package tasks;

/**
 * Receives the result of a ResultTask on the handler's thread; null when the task threw.
 */
public interface ResultCallback {
    void onResult(Object result);
}
