/*
 * A task listener that logs the task's result at debug level when kind is 0. For any other kind it
 * logs the task's exception as a warning.
 */
package handlers;

import android.util.Log;

import tasks.TaskCallback;
import tasks.TaskImpl;

// Logs the push token task's success (0) or failure (1)
public class ResultLogger implements TaskCallback.Listener {
    private final int kind;

    public ResultLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public Object onComplete(TaskImpl task) {
        if (kind == 0)
            Log.d("Push", "token: " + task.getResult());
        else
            Log.w("Push", "no token", task.getException());
        return null;
    }
}
