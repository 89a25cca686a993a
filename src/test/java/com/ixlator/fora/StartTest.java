/*
 * Covers a first start and a later one. The first launch registers, builds the start URL from the
 * cached uid and click_id plus the register values, and sets the version header and user-agent
 * suffix. It also asks for notification permission, subscribes to topics and caches api_host2. The
 * second launch reuses the cached uid, calls only /settings and asks for no permission. With no
 * server, the start link still opens, with empty fields.
 */
package com.ixlator.fora;

import static com.ixlator.fora.AppLauncher.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import apiserver.ApiServer;

import cache.CacheRepository;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlator.fora.presentation.MainActivity;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstStartRegistersThenSecondStartLoadsAtOnce() throws Exception {
        MainActivity main = launch();
        CacheRepository cache = main.cache;
        String uid = cache.get("uid");
        assertEquals("https://fora.example.com/start?uid=" + uid + "&click_id=" + cache.get("click_id")
                + "&landing=home&pixel_id=1234567890&fbclid=IwAR0stand-in", loadedUrl(main));
        assertEquals("fora.2;v1.0", shadowOf(main.binding.webView).getLastAdditionalHttpHeaders().get("X-APK-VERSION"));
        assertTrue(main.binding.webView.getSettings().getUserAgentString().endsWith(";app=1.fora.2;v10"));
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(List.of("main", "version1.0")));
        assertEquals("http://localhost:8781", cache.get("api_host2"));
        assertTrue(ApiServer.received.stream().anyMatch(r -> r.startsWith("/register")));

        // Clearing the shared list makes the checks below see only the second launch's requests.
        ApiServer.received.clear();
        main = launch();
        // Only the prefix is compared; the same uid as the first launch shows it came from the
        // cache, with no new registration.
        assertTrue(loadedUrl(main).startsWith("https://fora.example.com/start?uid=" + uid + "&"));
        assertTrue(ApiServer.received.contains("/settings app_id=fora&app_token=fora-app-token&uid=" + uid + "&version=1.0"));
        assertTrue(ApiServer.received.stream().noneMatch(r -> r.startsWith("/register")));
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void noHostAnsweringStillOpensTheLink() throws Exception {
        // Stopping the server with no delay leaves no host answering the app's calls.
        server.stop(0);
        MainActivity main = launch();
        // Without answers, uid, click_id and landing come out empty and the extra register
        // parameters are left off.
        assertEquals("https://fora.example.com/start?uid=&click_id=&landing=", loadedUrl(main));
    }
}
