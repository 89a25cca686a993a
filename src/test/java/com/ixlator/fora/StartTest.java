package com.ixlator.fora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import apiserver.ApiServer;

import cache.CacheRepository;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlator.fora.presentation.MainActivity;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstStartRegistersThenSecondStartLoadsAtOnce() throws Exception {
        MainActivity main = AppLauncher.launch();
        CacheRepository cache = main.cache;
        String uid = cache.get("uid");
        assertEquals("https://fora.example.com/start?uid=" + uid + "&click_id=" + cache.get("click_id")
                + "&landing=home&pixel_id=1234567890&fbclid=IwAR0stand-in", loadedUrl(main));
        assertEquals("fora.2;v1.0", shadowOf((WebView) main.binding.q).getLastAdditionalHttpHeaders().get("X-APK-VERSION"));
        assertTrue(((WebView) main.binding.q).getSettings().getUserAgentString().endsWith(";app=1.fora.2;v10"));
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(List.of("main", "version1.0")));
        assertEquals("http://localhost:8781", cache.get("api_host2"));
        assertTrue(ApiServer.received.get(1).startsWith("/register"));

        ApiServer.received.clear();
        main = AppLauncher.launch();
        assertTrue(loadedUrl(main).startsWith("https://fora.example.com/start?uid=" + uid + "&"));
        assertTrue(ApiServer.received.get(0).startsWith("/settings") && ApiServer.received.get(0).contains("uid=" + uid));
        assertTrue(ApiServer.received.stream().noneMatch(r -> r.startsWith("/register")));
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void noHostAnsweringStillOpensTheLink() throws Exception {
        server.stop(0);
        MainActivity main = AppLauncher.launch();
        assertEquals("https://fora.example.com/start?uid=&click_id=&landing=", loadedUrl(main));
    }
}
