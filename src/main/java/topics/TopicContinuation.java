/*
 * A task listener that casts the task's result to FirebaseMessaging and unsubscribes topic. A null
 * result throws, and TaskCallback then logs or passes on the exception.
 */
package topics;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskCallback;
import tasks.TaskImpl;

// Given the messaging's topic subscriber, unsubscribes topic
public class TopicContinuation implements TaskCallback.Listener {
    private final String topic;

    public TopicContinuation(String topic) {
        this.topic = topic;
    }

    @Override
    public Object onComplete(TaskImpl task) {
        ((FirebaseMessaging) task.getResult()).unsubscribe(topic);
        return null;
    }
}
