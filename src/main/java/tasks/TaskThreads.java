/*
 * Shared executor that runs task callbacks on the main looper's thread.
 */
package tasks;

import android.os.Looper;

import concurrent.HandlerExecutor;

public class TaskThreads {
    public static final HandlerExecutor MAIN = new HandlerExecutor(Looper.getMainLooper());
}
