package com.ixlator.fora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;

import com.ixlator.fora.presentation.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

// Does the host's part for the app in Robolectric: starts the LAUNCHER activity, follows the activities that
// it starts, lets background work finish and the main looper run. Run: see README.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        // Serves the API answers from that directory on port 8780.
        HttpServer server = startApiServer(Path.of("stubs/server/data"));
        try {
            MainActivity main = launch();
            ShadowWebView webView = shadowOf(main.binding.webView);
            // received holds no /token path until that request arrives, so await keeps waiting on
            // null.
            await(() -> ApiServer.received.stream().filter(r -> r.startsWith("/token")).findAny().orElse(null));
            System.out.println("web view loaded: " + webView.getLastLoadedUrl());
            System.out.println("with headers: " + webView.getLastAdditionalHttpHeaders());
            System.out.println("user agent: " + main.binding.webView.getSettings().getUserAgentString());
            System.out.println("api stand-in received: " + ApiServer.received);
        } finally {
            // 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    // Starts the app from its launcher activity and waits for the page that Main loads
    public static MainActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixlator.fora");
        // Splash starts Main, and follow skips intents without a component.
        MainActivity main = (MainActivity) follow(start(launch));
        // Yields null until the web view has loaded a url.
        await(shadowOf(main.binding.webView)::getLastLoadedUrl);
        while (shadowOf(main).getNextStartedActivity() != null)
            ; // the permission prompt, which the host shows
        return main;
    }

    public static HttpServer startApiServer(Path data) throws Exception {
        // received is static, so it is cleared or earlier runs would show in it.
        ApiServer.received.clear();
        return ApiServer.start(8780, data);
    }

    // Creates, starts and resumes the activity that intent names
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and the later lifecycle steps.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Waits for the app's own activity that from starts (system screens such as the permission prompt pass by)
    public static Activity follow(Activity from) throws Exception {
        return start(await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // An implicit intent is consumed and skipped.
            return next != null && next.getComponent() != null ? next : null;
        }));
    }

    // Runs the main looper until what gives a value (background threads go on meanwhile)
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        // Gives up after 20 s and polls every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what was posted to the main looper, such as onPostExecute and TaskThreads.MAIN
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            // null and Boolean.FALSE both mean not yet, and any other value is returned.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
