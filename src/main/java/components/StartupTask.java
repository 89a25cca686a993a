/*
 * Runs startup network work off the main thread, then moves the UI on. For SplashActivity it tries
 * the API hosts for settings, starting at the current one, and stores the answer's keys. It then
 * fetches a pending update file. onPostExecute starts MainActivity and finishes the splash. For
 * MainActivity it posts register, stores the answer in the cache, reloads uid, then loads the
 * start page. Request failures are only logged, so they do not stop the next step.
 */
package components;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlator.fora.presentation.MainActivity;
import com.ixlator.fora.presentation.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;

import cache.CacheRepository;

import compat.CompatActivity;

// Mode 0 (Splash): fetches the app's settings and the update, then opens Main.
// Mode 2 (Main): registers the user, then loads the start page.
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final CompatActivity activity;
    private final int mode;

    public StartupTask(CompatActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Any mode other than 0 is treated as Main. The activity must match the mode's class, or
        // the cast throws.
        if (mode == 0)
            loadSettings((SplashActivity) activity);
        else
            register((MainActivity) activity);
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (mode == 0) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } else {
            ((MainActivity) activity).loadStartPage();
        }
    }

    private static void loadSettings(SplashActivity splash) {
        ApiClient apiClient = new ApiClient();
        String[] hosts = splash.apiHosts;
        // Starts at the saved current host, or at index 0 when that host is not listed. Hosts
        // {a,b,c} with current b are tried as b, c, a.
        int first = Math.max(0, Arrays.asList(hosts).indexOf(splash.currentHost));
        for (int i = 0; i < hosts.length; i++) {
            String host = hosts[(first + i) % hosts.length];
            // Empty host slots are skipped.
            if (host.isEmpty())
                continue;
            try {
                JSONObject settings = apiClient.request(host, "settings", "app_id", splash.appId,
                        "app_token", splash.appToken, "uid", splash.uid, "version", splash.version);
                // The answering host is saved before its keys, so an answer key named
                // api_current_host would replace it.
                splash.saveValue("api_current_host", host);
                for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // If a JSONException is thrown partway through, the keys already saved stay
                    // and the next host is tried.
                    splash.saveValue(key, settings.getString(key));
                }
                // Stops at the first host that answered in full.
                break;
            } catch (IOException | JSONException e) {
                Log.w("StartupTask", "no settings from " + host, e);
            }
        }
        CacheRepository cache = splash.cache;
        String fileName = cache.get("file_name");
        File file = new File(splash.getExternalFilesDir(null), fileName);
        // Downloads only when settings asked for an update, a file name is known and no such file
        // exists yet, so an earlier download is reused.
        if (cache.get("update").equals("1") && !fileName.isEmpty() && !file.exists()) {
            try {
                apiClient.download(cache.get("file_url"), file);
            } catch (IOException e) {
                Log.w("StartupTask", "update not downloaded", e);
            }
        }
    }

    private static void register(MainActivity main) {
        CacheRepository cache = main.cache;
        try {
            // Uses the host chosen by loadSettings. Cache values never set come back as empty
            // strings.
            JSONObject answer = main.apiClient.request(cache.get("api_current_host"), "register", "app_id", main.appId,
                    "app_token", cache.get("app_token"), "version", main.version);
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                cache.put(key, answer.getString(key));
            }
            // uid is re-read from the cache, so an answer without uid keeps the stored one.
            main.uid = cache.get("uid");
        } catch (IOException | JSONException e) {
            Log.w("StartupTask", "not registered", e);
        }
    }
}
