/*
 * Checks push handling against the recording API server: the token upload after launch, the logged
 * path when the messaging client has no token, click reports and page loads for tapped
 * notifications reaching either activity, and the move between version topics. All four tests
 * share the FirebaseMessaging singleton and the static ApiServer.received list, so a test that
 * changes the token puts it back in finally.
 */
package com.ixlator.fora;

import static com.ixlator.fora.AppLauncher.launch;
import static com.ixlator.fora.AppLauncher.await;
import static com.ixlator.fora.AppLauncher.start;
import static com.ixlator.fora.AppLauncher.follow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import apiserver.ApiServer;

import cache.CacheRepository;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlator.fora.presentation.MainActivity;
import com.ixlator.fora.presentation.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTest {
    @Test
    public void tokenIsSentWithTheUid() throws Exception {
        MainActivity main = launch();
        await(() -> ApiServer.received.contains("/token uid=" + main.uid + "&token=" + FirebaseMessaging.getInstance().token));
    }

    @Test
    public void missingTokenIsLoggedAndNothingSent() throws Exception {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        String token = messaging.token;
        // A null token on the shared singleton makes the app take its no-token path. The finally
        // block restores the old value because later tests get the same object from getInstance.
        messaging.token = null;
        try {
            String uid = launch().uid;
            await(() -> ShadowLog.getLogsForTag("Push").stream().anyMatch(log -> log.msg.equals("no token")));
            // A missing request cannot be waited for, so a fixed pause gives any late /token
            // request time to arrive before the check.
            Thread.sleep(300);
            // Only a /token request carrying this launch's uid would fail the check.
            assertTrue(ApiServer.received.stream().noneMatch(request -> request.startsWith("/token uid=" + uid)));
        } finally {
            messaging.token = token;
        }
    }

    @Test
    public void tappedNotificationSendsTheClickAndOpensItsUrl() throws Exception {
        String uid = launch().uid;
        // A tap that reaches SplashActivity carries the message id as google.message_id; the
        // report expected below turns it into message_id=m1 with push_id p1 and type=3.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("google.message_id", "m1").putExtra("push_id", "p1").putExtra("url", "https://fora.example.com/news");
        MainActivity main = (MainActivity) follow(start(tap));
        assertEquals("https://fora.example.com/news", loadedUrl(main));
        await(() -> ApiServer.received.contains("/push_click uid=" + uid + "&push_id=p1&type=3&message_id=m1"));

        // The second route is an intent to the running MainActivity, with the URL as its data,
        // push_notification_click set, and the message id under push_notification_id.
        main.onNewIntent(new Intent().setData(Uri.parse("https://fora.example.com/offer"))
                .putExtra("push_notification_click", true).putExtra("push_notification_id", "m2").putExtra("push_id", "p2"));
        assertEquals("https://fora.example.com/offer", loadedUrl(main));
        await(() -> ApiServer.received.contains("/push_click uid=" + uid + "&push_id=p2&type=3&message_id=m2"));

        // An empty intent holds no click, so the count must stay at the two reports above.
        main.onNewIntent(new Intent());
        Thread.sleep(300);
        assertEquals(2, ApiServer.received.stream().filter(request -> request.startsWith("/push_click")).count());

        // A plain splash start, then a new intent with only a url extra; the next started activity
        // must carry that URL as its data.
        SplashActivity splash = (SplashActivity) start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        splash.onNewIntent(new Intent().putExtra("url", "https://fora.example.com/sale"));
        assertEquals(Uri.parse("https://fora.example.com/sale"), shadowOf(splash).getNextStartedActivity().getData());
    }

    @Test
    public void newVersionMovesTheVersionTopic() throws Exception {
        // The cached version 0.9 differs from the app's 1.0, so launch must drop version0.9 and
        // subscribe to version1.0.
        new CacheRepository(RuntimeEnvironment.getApplication()).put("version", "0.9");
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic("version0.9");
        launch();
        assertFalse(messaging.topics.contains("version0.9"));
        assertTrue(messaging.topics.contains("version1.0"));
    }
}
