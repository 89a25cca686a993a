/*
 * Holds one task's outcome and its queued callbacks. Producers call setResult or setException.
 * addSuccessListener and addFailureListener wrap listeners so only the matching outcome calls
 * them. Every setter and add calls flushListeners, which does nothing before completion and
 * afterwards drains the queue. A listener added after completion therefore still runs. Each queued
 * callback runs at most once, because poll removes it. The outcome fields use this object's lock;
 * the queue has its own.
 */
package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// A result or a failure that arrives once; the callbacks queued on it run when it has come
public class TaskImpl {
    public final Callbacks callbacks = new Callbacks();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object result) {
        synchronized (this) {
            this.result = result;
            complete = true;
        }
        flushListeners();
    }

    public void setException(Exception exception) {
        synchronized (this) {
            this.exception = exception;
            complete = true;
        }
        flushListeners();
    }

    public synchronized boolean isSuccessful() {
        // A completed task whose exception is null counts as successful, so setException(null)
        // reads as success.
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    // Hands this task to each queued callback, once it is complete
    public void flushListeners() {
        // Only the completion flag is read under the lock. Callbacks are dispatched after it is
        // released.
        synchronized (this) {
            if (!complete)
                return;
        }
        for (TaskCallback callback; (callback = callbacks.poll()) != null; )
            callback.onComplete(this);
    }

    public void addSuccessListener(Executor executor, TaskCallback.Listener listener) {
        // The wrapper returns null on failure without calling the listener. The failure variant
        // below is its mirror.
        callbacks.enqueue(new TaskCallback(executor, task -> task.isSuccessful() ? listener.onComplete(task) : null));
        flushListeners();
    }

    public void addFailureListener(Executor executor, TaskCallback.Listener listener) {
        callbacks.enqueue(new TaskCallback(executor, task -> task.isSuccessful() ? null : listener.onComplete(task)));
        flushListeners();
    }

    public static final class Callbacks {
        private final ArrayDeque<TaskCallback> queue = new ArrayDeque<>();

        public synchronized void enqueue(TaskCallback callback) {
            queue.add(callback);
        }

        synchronized TaskCallback poll() {
            return queue.poll();
        }
    }
}
