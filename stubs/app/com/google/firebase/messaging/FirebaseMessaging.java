// Stand-in for the push service's client, which can't be had here: it keeps the subscribed topics in memory
// and makes one token at random. Nothing is sent to or received from a push server.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.TaskImpl;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Completed with the topic subscriber (this stand-in itself)
    public final TaskImpl topicsSubscriberTask = new TaskImpl();
    public final Set<String> topics = ConcurrentHashMap.newKeySet();
    public String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
            instance.topicsSubscriberTask.setResult(instance);
        }
        return instance;
    }

    /**
     * Adds the topic at once; Firebase's version returns a Task instead.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribe(String topic) {
        topics.remove(topic);
    }
}
