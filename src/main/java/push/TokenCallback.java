package push;

import com.ixlator.fora.presentation.MainActivity;

import tasks.TaskCallback;
import tasks.TaskImpl;

// Sends the push token, once it has come, with the user's uid to the API
public class TokenCallback implements TaskCallback.Listener {
    private final MainActivity activity;

    public TokenCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object onComplete(TaskImpl task) {
        // A failed task sends nothing. uid is read when the token arrives, not when the callback
        // was made.
        if (task.isSuccessful())
            activity.apiClient.sendToken(activity.uid, activity.cache.get("api_current_host"), (String) task.getResult());
        return null;
    }
}
