package compat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import tasks.TaskSource;

// Gets the push token from messaging and completes source with it, or with the failure
public class DispatchRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskSource source;

    public DispatchRunnable(FirebaseMessaging messaging, TaskSource source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        // A null token completes the task with an IOException, so failure listeners run in place
        // of success ones.
        String token = messaging.token;
        if (token == null)
            source.task.setException(new IOException("no push token"));
        else
            source.task.setResult(token);
    }
}
