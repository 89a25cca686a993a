/*
 * Prepares the cached configuration before the main screen. On the first run (no cached uid) it
 * reads key=value pairs from the "env" asset, decodes each through DataStore.decode, stores them
 * and subscribes to messaging topics. Later runs reload the cached ids and hosts instead. It then
 * reconciles the update state with the installed version name, moves the "version<name>" topic
 * subscription when the version changes, stores the version and starts StartupTask in mode 0. A
 * launch from a push message skips all of this and forwards its extras to MainActivity.
 */
package com.ixlator.fora.presentation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;

import com.ixlator.fora.model.TechnicalWork;
import com.google.firebase.messaging.FirebaseMessaging;

import compat.CompatActivity;

import components.StartupTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import cache.CacheRepository;

import concurrent.HandlerExecutor;

import reporting.CrashReporter;

import storage.DataStore;

import result.DecodeResult;

import tasks.TaskCallback;
import tasks.TaskImpl;
import tasks.TaskThreads;

import topics.TopicContinuation;

public class SplashActivity extends CompatActivity {
    public static final int INITIAL_MODE = 0;

    public ActivityManager                   activityManager;
    public CacheRepository                   cache;
    public final DataStore                   dataStore = new DataStore();
    public String uid; // UID
    public String version; // Version
    public String appId; // AppId
    public String appToken; // AppToken
    public String currentHost; // Current host
    public String[]                          apiHosts; // API Host List
    public Boolean                           ready = Boolean.FALSE;
    public TechnicalWork technicalWork;
    /**
     * null or "" gives ""; a successful decode gives the decoded string; any other input is
     * returned unchanged, so plain values pass through.
     */
    public final String putData(String data) {
        if (data == null || data.equals(""))
            return "";
        DecodeResult p = DataStore.decode(data);
        if (p.isSuccess())
            return (String) p.getValue();
        return data;
    }
    /**
     * Stores only non-empty values other than "false" that differ from the cached one. Example:
     * saving "0" for "update" when "0" is cached does nothing. Clearing a key needs cache.put
     * directly, as done for new_version and file_name. A default_link change with a known uid also
     * flags new_url and records the old host for MainActivity.loadStartPage.
     */
    public final void saveValue(String key, String decryptMapValue) {
        String oldData = cache.get(key);
        String newData = putData(decryptMapValue);
        if (newData.isEmpty() || newData.equals("false") || newData.equals(oldData)) {
            return;
        }
        boolean hostChanged = false;
        if (key.equals("default_link") && !uid.equals("")) {
            hostChanged = true;
        }
        if (hostChanged) {
            cache.put("new_url", "1");
            cache.put("old_host", Uri.parse(oldData).getHost());
        }
        cache.put(key, newData);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().SYSTEM_UI_FLAG_LAYOUT_STABLE
                | getWindow().getDecorView().SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | getWindow().getDecorView().SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | getWindow().getDecorView().SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | getWindow().getDecorView().SYSTEM_UI_FLAG_FULLSCREEN
                | getWindow().getDecorView().SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A push launch carries google.message_id: the extras, click flag, ids and any "url" (as
        // data for deep-link routing) go to MainActivity, and finish keeps this screen out of the
        // back stack.
        if (getIntent().hasExtra("google.message_id")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("push_notification_click", true);
            intent.putExtra("push_notification_id", getIntent().getStringExtra("google.message_id"));
            intent.putExtra("push_id", getIntent().getStringExtra("push_id"));

            String url = getIntent().getStringExtra("url");
            if (url != null && !url.equals("")) {
                intent.setData(Uri.parse(url));
            }
            startActivity(intent);
            finish();
            return;
        }

        setContentView(com.ixlator.fora.R.layout.activity_splash);
        this.activityManager = (ActivityManager) getSystemService("activity");
        cache = new CacheRepository(this);
        uid = cache.get("uid");
        Context context = getApplicationContext();

        // Each line with '=' is split at the first '=' and both sides trimmed. Example: "APP_ID =
        // 12" maps APP_ID to "12". If the asset can't be read, the map stays empty and the lookups
        // below give "" through putData, so nothing is stored.
        HashMap<String, String> hashMap = new HashMap<>();
        AssetManager assets = context.getAssets();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(assets.open("env"));
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;

            while ((line = br.readLine()) != null)
            {
                if(!line.isEmpty() && line.contains("=")) {
                    String[] s = line.split("=", 2);
                    if (s.length == 2) {
                        hashMap.put(s[0].trim(), s[1].trim());
                    }
                }
            }
            inputStreamReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty uid marks the first run; only then are values taken from the env asset.
        if (uid.equals("")) {
            String link = putData(hashMap.get("LINK"));
            String defaultLink = putData(hashMap.get("DEFAULT_LINK"));
            appToken = putData(hashMap.get("APP_TOKEN"));
            appId = putData(hashMap.get("APP_ID"));
            apiHosts = new String[]{ putData(hashMap.get("API_HOST1")), putData(hashMap.get("API_HOST2")), putData(hashMap.get("API_HOST3")) };
            // The first host starts as the current API host.
            currentHost = apiHosts[0]; // NOTE:First url
            saveValue("api_host1", currentHost);
            saveValue("api_host2", apiHosts[1]);
            saveValue("api_host3", apiHosts[2]);
            saveValue("api_current_host", currentHost); //Current api host
            String metatag = hashMap.get("METATAG");
            String subdomain = hashMap.get("SUBDOMAIN");
            String sub_app_id = hashMap.get("SUBDOMAIN_APP_ID");

            saveValue("tracking_url", link);
            saveValue("default_link", defaultLink);
            saveValue("app_id", appId);
            saveValue("app_token", appToken);
            saveValue("metatag", metatag);
            saveValue("subdomain", subdomain);
            saveValue("sub_app_id", sub_app_id);
            // Registration time in whole seconds.
            saveValue("register_data", Long.toString(System.currentTimeMillis() / 1000));
            saveValue("update", "0");
            saveValue("file_name", "");
            // Topics are the default locale string, the Android release name and "main".
            FirebaseMessaging.getInstance().subscribeToTopic(Locale.getDefault().toString());
            FirebaseMessaging.getInstance().subscribeToTopic(Build.VERSION.RELEASE);
            FirebaseMessaging.getInstance().subscribeToTopic("main");

        } else {
            // Later runs reuse what the first run cached.
            appId = cache.get("app_id");
            appToken = cache.get("app_token");
            currentHost = cache.get("api_current_host"); // Current api host
            apiHosts = new String[]{cache.get("api_host1"), cache.get("api_host2"), cache.get("api_host3")}; // api host list
        }

        PackageManager packageManager = getApplicationContext().getPackageManager();
        String packageName = getApplicationContext().getPackageName();

        String installed_version;
        try {
            // Falls back to "not available" if the package lookup fails, after reporting the
            // exception.
            installed_version = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.report(e);
            installed_version = "not available";
        }
        version = installed_version;
        String new_version = cache.get("new_version");
        String update = cache.get("update");

        // The pending update matches the installed version name: update state is cleared, the new
        // version topic is subscribed and the downloaded APK is deleted.
        if (update.equals("1") && version.equals(new_version)) {
            saveValue("update", "0");
            cache.put("new_version", "");

            String fileName = cache.get("file_name");
            cache.put("file_name", "");
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            messaging.subscribeToTopic("version" + version);

            File file = getApplicationContext().getExternalFilesDir(null);
            File apkFile = new File(file, fileName);

            if (apkFile.exists() || apkFile.length() == 0) {
                apkFile.delete();
            }

        } else {
            // Update still pending: a missing or zero-length APK clears the update state, and a
            // zero-length file is also deleted. An empty file_name leaves the state as it is.
            if (update.equals("1")) {
                String fileName = cache.get("file_name");
                if (fileName.length() > 0) {
                    File file2 = getApplicationContext().getExternalFilesDir(null);
                    File apkFile2 = new File(file2, fileName);

                    if (!apkFile2.exists()) {
                        saveValue("update", "0");
                        cache.put("new_version", "");
                        cache.put("file_name", "");
                    } else if (apkFile2.length() == 0) {
                        saveValue("update", "0");
                        cache.put("new_version", "");
                        cache.put("file_name", "");
                        apkFile2.delete();
                    }
                }
            }
        }

        String cached_app_version = cache.get("version");
        // A changed version hands the old "version<name>" topic to a continuation on the topics
        // task, run on the main executor, then subscribes the new one. A first run (empty cached
        // version) only subscribes, and an unchanged version does nothing.
        if (!cached_app_version.equals("") && !cached_app_version.equals(version)) {
            // Удаляем версию из топиков firebase
            FirebaseMessaging oldMessaging = FirebaseMessaging.getInstance();
            String oldTopic = "version".concat(cached_app_version);
            TopicContinuation continuation = new TopicContinuation(oldTopic);
            TaskImpl subscriberTask = oldMessaging.topicsSubscriberTask;
            HandlerExecutor mainExecutor = TaskThreads.MAIN;
            TaskImpl resultTask = new TaskImpl();
            subscriberTask.callbacks.enqueue(new TaskCallback(mainExecutor, continuation, resultTask));
            subscriberTask.flushListeners();

            FirebaseMessaging.getInstance().subscribeToTopic("version" + version); // Добавляем новую
        } else if (cached_app_version.equals("")) {
            FirebaseMessaging.getInstance().subscribeToTopic("version" + version);
        }

        // MainActivity reads this "version" key for its header and user agent.
        saveValue("version", version);

        new StartupTask(this, 0).execute(new Void[0]); //  запускает поток, который вызывает doInBackground();

    }

    @Override
    public final void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        // Only intents with a "url" extra are forwarded, the URL becoming MainActivity's data;
        // other intents leave this screen running.
        if (intent.hasExtra("url")) {
            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.setData(Uri.parse(intent.getStringExtra("url")));
            startActivity(intent2);
            finish();
        }
    }
}
