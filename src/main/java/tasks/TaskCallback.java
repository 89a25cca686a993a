/*
 * Wraps a listener so it runs on an executor once a TaskImpl completes. Without a result task, an
 * exception from the listener is only logged. With one, the listener's return value or exception
 * completes that task, which chains continuations.
 */
package tasks;

import android.util.Log;

import java.util.concurrent.Executor;

// Runs a listener on executor once the task completes; a continuation's answer completes its result task
public class TaskCallback {
    public interface Listener {
        Object onComplete(TaskImpl task) throws Exception;
    }

    private final Executor executor;
    private final Listener listener;
    private final TaskImpl resultTask;

    public TaskCallback(Executor executor, Listener listener) {
        this(executor, listener, null);
    }

    public TaskCallback(Executor executor, Listener continuation, TaskImpl resultTask) {
        this.executor = executor;
        this.listener = continuation;
        this.resultTask = resultTask;
    }

    void onComplete(TaskImpl task) {
        // Called from TaskImpl.flushListeners on the thread that completed the task or added the
        // listener. The listener itself runs on executor.
        executor.execute(() -> {
            try {
                Object result = listener.onComplete(task);
                if (resultTask != null)
                    resultTask.setResult(result);
            } catch (Exception e) {
                if (resultTask == null)
                    Log.w("TaskCallback", "listener failed", e);
                else
                    resultTask.setException(e);
            }
        });
    }
}
