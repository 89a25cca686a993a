/*
 * Base for the app's Robolectric tests. Before each test it copies settings.properties and
 * register.properties from stubs/server/data into a fresh temporary folder, starts the API server
 * on that copy through AppLauncher and clears the messaging topics. After each test it stops the
 * server. Subclasses append settings lines with addSettings to change what the next startup gets.
 * loadedUrl reads the web view's last loaded URL.
 */
package com.ixlator.fora;

import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlator.fora.presentation.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each test runs against its own API stand-in, on a copy of stubs/server/data
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Path data;
    HttpServer server;

    @Before
    public void startApiServer() throws Exception {
        data = folder.getRoot().toPath();
        // Only these two files are copied, so each test starts from the same settings and its
        // appended lines stay in its own folder.
        for (String name : new String[]{"settings.properties", "register.properties"})
            Files.copy(Path.of("stubs/server/data", name), data.resolve(name));
        server = AppLauncher.startApiServer(data);
        FirebaseMessaging.getInstance().topics.clear();
    }

    @After
    public void stopApiServer() {
        server.stop(0);
    }

    void addSettings(String lines) throws Exception {
        // Appends rather than replaces. Callers end each line with a newline so the next append
        // starts on its own line.
        Files.writeString(data.resolve("settings.properties"), lines, StandardOpenOption.APPEND);
    }

    static String loadedUrl(MainActivity main) {
        return shadowOf(main.binding.webView).getLastLoadedUrl();
    }
}
