/*
 * Hosts a full-screen WebView that opens a cached start link, or an incoming http(s) link, with a
 * custom user agent and an X-APK-VERSION header built from the cached app id, sub app id and
 * version. onCreate reads the cached values and configures the WebView. It then either runs
 * StartupTask in mode 2 (no cached uid) or calls loadStartPage. loadStartPage fills placeholder
 * tokens in the link, may move a saved login path to a new host, offers a downloaded update and
 * starts a messaging token task. Image uploads go through hasFilePermissions and openFileChooser,
 * and the result returns via onActivityResult to the pending filePathCallback. onNewIntent repeats
 * the push-click report and link routing for intents that reach a running activity.
 */
package com.ixlator.fora.presentation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlator.fora.view.LollipopFixWebView;
import com.ixlator.fora.databinding.ActivityWebBinding;
import com.google.firebase.messaging.FirebaseMessaging;

import compat.CompatActivity;
import compat.DialogBuilder;
import compat.DialogParams;
import compat.DispatchRunnable;

import components.AppChromeClient;
import components.AppWebViewClient;
import components.DismissClickListener;
import components.PermissionClickListener;
import components.StartupTask;
import components.UpdateClickListener;
import components.UpdateFileProvider;
import components.WebBackCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import links.UriUtil;

import cache.CacheRepository;

import api.ApiClient;

import concurrent.HandlerExecutor;

import handlers.ResultLogger;

import permission.PermissionCompat;

import push.TokenCallback;

import storage.DataStore;

import tasks.TaskCallback;
import tasks.TaskImpl;
import tasks.TaskSource;
import tasks.TaskThreads;

import text.StringUtil;

public class MainActivity extends CompatActivity {
    public static final int DEFAULT_MODE = 0;

    public ActivityWebBinding binding;

    /**
     * Data URI of the launching or latest intent; null when the intent carried none.
     */
    public Uri             deepLink = null;
    /**
     * URL to open: starts as the cached default_link, is replaced by a kept http deep link, and
     * after loadStartPage holds the URL with its placeholders filled.
     */
    public String link;
    public String          uid;
    public String          appId;
    public String          subAppId;
    public String          version;
    public String          clickId;
    /**
     * Cookie string used to decide on host migration; empty unless a cached uid exists, in which
     * case it holds the cached "cookies" value.
     */
    public String          savedCookies;
    public String          appVersionHeader;
    public CacheRepository cache;
    public DataStore       dataStore;
    /**
     * Receives the chosen image URIs exactly once and is then set to null; null means no upload is
     * waiting.
     */
    public ValueCallback   filePathCallback;
    /**
     * "file:" path of the temp image made for camera capture, returned when the chooser result
     * intent is null.
     */
    public String          cameraPhotoPath; // Image camera fix
    /**
     * Stays 1 until a cached uid is found; loadStartPage asks for the notification permission only
     * while it is 1.
     */
    public Integer         firstLaunch = 1;
    public CookieManager   cookieManager;
    /**
     * Set by showPermissionDialog so that onResume retries the file chooser once after the dialog.
     */
    public boolean         permissionDialogShown = false;
    public ApiClient apiClient;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        //Удаляем статус бар и вкладку Navigation
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().SYSTEM_UI_FLAG_LAYOUT_STABLE
                | getWindow().getDecorView().SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | getWindow().getDecorView().SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | getWindow().getDecorView().SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | getWindow().getDecorView().SYSTEM_UI_FLAG_FULLSCREEN
                | getWindow().getDecorView().SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Window-level fullscreen flags back up the system UI flags set above.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        apiClient = new ApiClient();

        Intent intent = getIntent();
        // The deep link is captured before layout setup so it can be routed after the WebView is
        // ready.
        if (intent != null) {
            if (intent.getData() != null)
                deepLink = intent.getData();
        }

        // Binding
        View v = getLayoutInflater().inflate(com.ixlator.fora.R.layout.activity_web, null, false) ;
        if (v == null) {
            throw new NullPointerException("rootView");
        } else {
            // The inflated root is itself the WebView, so the binding gets the same view as both
            // root and webView.
            LollipopFixWebView rootView = (LollipopFixWebView) v;
            setContentView((this.binding = new ActivityWebBinding(rootView, rootView)).rootView);
            this.binding.webView.setSaveEnabled(true);

            cache = new CacheRepository(MainActivity.this);
            dataStore = new DataStore(MainActivity.this);

            // uid is later compared with "" to detect the first launch, and subAppId and version
            // are dereferenced directly, so these reads must not yield null.
            uid = cache.get("uid");
            appId = cache.get("app_id"); // Activity app_id
            subAppId = cache.get("sub_app_id"); // Activity sub app_id
            clickId = cache.get("click_id");
            version = cache.get("version"); // Activity version

            // Сборка строки приложения для отправки в запросе в заголовке
            appVersionHeader = appId;
            // Example: appId "12", subAppId "3", version "1.0.5" gives "12.3;v1.0.5"; an empty
            // subAppId gives "12;v1.0.5".
            if (!subAppId.equals(""))
                appVersionHeader += "." + subAppId; // add sub app id
            appVersionHeader += ";v" + version; // add version

            // Runs after cache and uid are loaded, since the push-click report sends both.
            handlePushClick(intent); //Запуск проверки на клик по нотификации
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(this.binding.webView, true);

            // Webview
            this.binding.webView.setWebChromeClient(new AppChromeClient(MainActivity.this));
            this.binding.webView.setWebViewClient(new AppWebViewClient(MainActivity.this));
            WebSettings webSettings = this.binding.webView.getSettings();
            String user_agent = webSettings.getUserAgentString();

            // Сборка user agent
            String sub_app_id =  cache.get("sub_app_id");
            // Example with the values above: the agent gains ";app=1.12.3;v105", because the dots
            // are removed from the version here, unlike in the header.
            user_agent += ";app=1." + appId;
            if (!sub_app_id.equals(""))
                user_agent += "." + sub_app_id; // add subapp id

            user_agent += ";v" + version.replace(".", ""); // add version
            webSettings.setUserAgentString(user_agent);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // Back presses go to WebBackCallback, enabled from the start.
            getOnBackPressedDispatcher().addCallback(new WebBackCallback(this, true));

            link = cache.get("default_link"); // Default link for open

            // Cleared before routing so a deep-link launch never carries cached cookies into
            // loadStartPage.
            savedCookies = "";
            // true from handleDeepLink means the link was opened outside the app, so nothing loads
            // here. Otherwise an empty uid defers to StartupTask, and a known uid restores the
            // cached cookies and loads the start page directly.
            if (!(deepLink != null ? handleDeepLink(deepLink) : false)) {

                if ("".equals(uid)) {
                    new StartupTask(this, 2).execute(new Void[0]);
                } else {
                    firstLaunch = 0;
                    savedCookies = cache.get("cookies");
                    loadStartPage();
                }
            }

        }
    }

    /**
     * Non-http schemes, and http(s) links with "_open=app", are opened externally (the "_open"
     * parameter removed) and return true. Any other http(s) link replaces link and returns false,
     * so the caller loads it in the WebView. "http" also matches "https".
     */
    public final boolean handleDeepLink(Uri uri) {
        if (uri.getScheme().contains("http")) {
            if (uri.toString().contains("_open=app")) {
                UriUtil.openExternally(MainActivity.this, UriUtil.removeQueryParameter(uri, "_open"));
                return true;
            }
            link = uri.toString();
            return false;
        }
        UriUtil.openExternally(MainActivity.this, uri);
        return true;
    }

    public final void loadStartPage() {
        // Request code 101 has no branch in onRequestPermissionsResult, so only the shared
        // resumeTimers call runs for it.
        if (firstLaunch == 1 && Build.VERSION.SDK_INT >= 23) {
            if (PermissionCompat.checkSelfPermission(MainActivity.this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                PermissionCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
            }
        }

        // The same header map is used for both load paths below.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-APK-VERSION", appVersionHeader); // Custom header

        boolean isStartPathReplaced = false;

        // Host migration: SplashActivity sets new_url and old_host when default_link changes. If
        // the old host's "login" cookie holds a path, that path is loaded on the new host.
        // Otherwise the old cookies are copied to the new link and both flags are cleared. The
        // flags stay set in the login branch, so the check repeats on later loads.
        if (cache.get("new_url").equals("1")) {
            if (savedCookies.equals(""))
                isStartPathReplaced = false;
            else {

                String old_host = cache.get("old_host");

                if (old_host == null || old_host.equals("")) {
                    isStartPathReplaced = false;
                } else {

                    String new_host = Uri.parse(link).getHost();
                    // The live cookies of the old host replace the cached string; getCookie can
                    // return null, hence the fallback to "".
                    savedCookies = cookieManager.getCookie("https://" + old_host);
                    if (savedCookies == null)
                        savedCookies = "";

                    String cookie_value = null;
                    // Cookies come back as "name=value" pairs joined by "; ".
                    String[] cookies = savedCookies.split("; ");
                    for (String cookie : cookies) {
                        // A limit of 2 keeps any '=' inside the value.
                        String[] name_value = cookie.split("=", 2);
                        if (name_value.length == 2 && name_value[0].equals("login")) {
                            cookie_value = name_value[1]; // split path
                            break;
                        }
                    }
                    if (cookie_value == null || cookie_value.equals("")) {
                        // Example: old_host "a.example" and new host "b.example" turn every
                        // "a.example" inside the cookie text into "b.example" before each pair is
                        // set for link.
                        savedCookies = savedCookies.replace(old_host, new_host);
                        for (String cookie : savedCookies.split("; "))
                            cookieManager.setCookie(link, cookie);
                        cache.put("new_url", "");
                        cache.put("old_host", "");
                    } else {
                        isStartPathReplaced = true;
                        binding.webView.loadUrl("https://" + new_host + URLDecoder.decode(cookie_value), headers);
                    }
                }
            }
        }

        // Placeholder substitution runs only when no login path was loaded.
        if (!isStartPathReplaced) {

            String url = link;

            // Подстановка UID
            if (url.contains("{sub10}")) {
                // Both spellings receive the uid, each replacing every occurrence.
                url = url.replace("{sub10}", uid);
            }
            if (url.contains("{sub_10}")) {
                url = url.replace("{sub_10}", uid);
            }

            // Подстановка clickid
            String strValue = DataStore.instance.get("click_id");
            // Reads click_id from DataStore.instance, not the clickId field. Only the first
            // matching spelling is replaced, so a URL holding both {click_id} and {clickid} keeps
            // {clickid} as text.
            if (url.contains("{click_id}")) {
                url = url.replace("{click_id}", strValue);
            } else {
                if (url.contains("{clickid}")) {
                    url = url.replace("{clickid}", strValue);
                } else {
                    if (url.contains("{clickID}")) {
                        url = url.replace("{clickID}", strValue);
                    } else {
                        if (url.contains("{clickId}")) {
                            url = url.replace("{clickId}", strValue);
                        }
                    }
                }
            }

            String strValueLanding = DataStore.instance.get("landing");
            // An empty landing value removes the token rather than leaving it in the URL.
            if (!strValueLanding.equals("")) {
                // Замена landing
                if (url.contains("{landing}")) {
                    url = url.replace("{landing}", strValueLanding);
                }
            } else {
                if (url.contains("{landing}")) {
                    url = url.replace("{landing}", "");
                }
            }

            String strValuePixelId = DataStore.instance.get("pixel_id");
            // {fb_pixel_id} takes the bare value while {param_fb_pixel_id} becomes a query
            // fragment. Example: pixel "77" turns "?a=1{param_fb_pixel_id}" into
            // "?a=1&pixel_id=77"; an empty value removes both tokens.
            if (!strValuePixelId.equals("")) {
                // Замена pixel
                if (url.contains("{fb_pixel_id}")) {
                    url = url.replace("{fb_pixel_id}", strValuePixelId);
                }
                if (url.contains("{param_fb_pixel_id}")) {
                    url = url.replace("{param_fb_pixel_id}", "&pixel_id=" + strValuePixelId);
                }
            } else {
                if (url.contains("{fb_pixel_id}")) {
                    url = url.replace("{fb_pixel_id}", "");
                }
                if (url.contains("{param_fb_pixel_id}")) {
                    url = url.replace("{param_fb_pixel_id}", "");
                }
            }

            String strValueFbClID = DataStore.instance.get("fbclid");
            // Same pattern as the pixel id: bare value, "&fbclid=" fragment, or removal when
            // empty.
            if (!strValueFbClID.equals("")) {
                // Замена fbclid
                if (url.contains("{fbclid}")) {
                    url = url.replace("{fbclid}", strValueFbClID);
                }
                if (url.contains("{param_fbclid}")) {
                    url = url.replace("{param_fbclid}", "&fbclid=" + strValueFbClID);
                }
            } else {
                if (url.contains("{fbclid}")) {
                    url = url.replace("{fbclid}", "");
                }
                if (url.contains("{param_fbclid}")) {
                    url = url.replace("{param_fbclid}", "");
                }
            }

            // link keeps the filled URL, so later reads see it without placeholders.
            link = url;
            binding.webView.loadUrl(url, headers);
        }
        // The prompt appears only when the update flag is "1" and the APK named by file_name
        // exists in the app's external files dir; "Yes" goes to UpdateClickListener and "No" only
        // closes the dialog.
        if (cache.get("update").equals("1")) {
            File file = getExternalFilesDir(null);
            File fileName = new File(file, cache.get("file_name"));
            if (fileName.exists()) {

                DialogBuilder builder = new DialogBuilder(MainActivity.this);
                String message = "The application needs to update. Update the app?";
                String what_new = cache.get("what_new");
                if (!what_new.equals(""))
                    message += "\nWhat new:\n" + what_new;

                builder.setMessage(message);
                DialogParams params = builder.params;
                params.cancelable = true;

                params.positiveText = "Yes";
                params.positiveListener = new UpdateClickListener(this);
                params.negativeText = "No";
                params.negativeListener = new DismissClickListener();
                builder.create().show();
            }
        }

        // Runs a messaging task and delivers its result to this activity on the main thread
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        TaskSource taskSource = new TaskSource();
        // DispatchRunnable runs on the messaging executor and completes the TaskSource's task;
        // TokenCallback is registered on the main executor before listeners are flushed.
        messaging.executor.execute(new DispatchRunnable(messaging, taskSource));
        TokenCallback tokenCallback = new TokenCallback(this);
        TaskImpl task = taskSource.task;
        HandlerExecutor mainExecutor = TaskThreads.MAIN;
        task.callbacks.enqueue(new TaskCallback(mainExecutor, tokenCallback));
        task.flushListeners();
        task.addSuccessListener(mainExecutor, new ResultLogger(0));
        task.addFailureListener(mainExecutor, new ResultLogger(1));
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // From API 25 on, the configuration is passed through unchanged.
        if (Build.VERSION.SDK_INT < 25) {
            // Clear the night mode bits on older versions
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is cleared first, so each dialog leads to at most one retry; if permissions are
        // still missing, hasFilePermissions requests them or shows the dialog again.
        if (permissionDialogShown) {
            permissionDialogShown = false;
            if (hasFilePermissions())
                openFileChooser();
        }
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, from openFileChooser, with a waiting callback is handled here;
        // anything else goes to super.
        if (requestCode != 1 || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // Delivers null unless the result is RESULT_OK. A null intent means the camera wrote to
        // the output URI, so cameraPhotoPath is returned. Otherwise the intent's data string is
        // used, or null if absent.
        filePathCallback.onReceiveValue((requestCode != 1 || filePathCallback == null || resultCode != RESULT_OK) ? null : intent == null ? cameraPhotoPath != null ? new Uri[]{Uri.parse(cameraPhotoPath)} : null : intent.getDataString() != null ? new Uri[]{Uri.parse(intent.getDataString())} : null);
        filePathCallback = null;
    }

    public final void handlePushClick(Intent intent) {
        if (intent != null) {
            // The flag and ids are put on the intent by SplashActivity when it forwards a push
            // launch.
            if (intent.hasExtra("push_notification_click")) {
                String id = intent.getStringExtra("push_notification_id");
                String campaign_id = intent.getStringExtra("push_id");
                String current_host = cache.get("api_current_host");
                apiClient.sendPushClick(uid, current_host, campaign_id, 3, id);
            }
        }
    }

    /**
     * Below API 23 this is always true. From 33 it needs READ_MEDIA_IMAGES and CAMERA, and from 23
     * to 32 WRITE_EXTERNAL_STORAGE and CAMERA. If either is missing, it requests both with code
     * 102 (answered in onRequestPermissionsResult) unless a rationale is due, in which case it
     * shows showPermissionDialog. In both cases it returns false, so the caller must not open the
     * chooser yet.
     */
    public final boolean hasFilePermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (!(PermissionCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) || !(PermissionCompat.checkSelfPermission(MainActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)) {
                    String[] strArr = {"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
                    if (!PermissionCompat.shouldShowRationale(MainActivity.this, "android.permission.READ_MEDIA_IMAGES") && !PermissionCompat.shouldShowRationale(MainActivity.this, "android.permission.CAMERA")) {
                        PermissionCompat.requestPermissions(MainActivity.this, strArr, 102);
                        return false;
                    }
                    showPermissionDialog();
                    return false;
                }
            }
        } else if (!(PermissionCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) || !(PermissionCompat.checkSelfPermission(MainActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)) {
            String[] strArr2 = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
            if (!PermissionCompat.shouldShowRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") && !PermissionCompat.shouldShowRationale(MainActivity.this, "android.permission.CAMERA")) {
                PermissionCompat.requestPermissions(MainActivity.this, strArr2, 102);
                return false;
            }
            showPermissionDialog();
            return false;
        }
        return true;
    }

    /**
     * Name is "JPEG_" plus a yyyyMMdd_HHmmss stamp and "_", followed by createTempFile's unique
     * suffix and ".jpg", in the public Pictures dir; IOException is thrown when the file can't be
     * created.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = StringUtil.concat("JPEG_", timeStamp, "_");
        return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public final void showPermissionDialog() {
        // Set before showing so onResume knows to retry after the user leaves the dialog.
        permissionDialogShown = true;
        DialogBuilder builder = new DialogBuilder(MainActivity.this);
        DialogParams dialog = builder.params;
        dialog.title = "Permissions are required";
        String message = "For file upload, access to storage and camera is required.";
        builder.setMessage(message);
        dialog.positiveText = "OK";
        dialog.positiveListener = new PermissionClickListener(this);
        builder.create().show();
    }

    /**
     * The camera intent is offered only if an app can handle it and the temp file was created. Its
     * "file:" path is kept for onActivityResult, while the camera writes through a content URI
     * under the provider's "/pictures/" path. The chooser combines image GET_CONTENT with that
     * camera option and uses request code 1.
     */
    public final void openFileChooser() {

        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (cameraIntent.resolveActivity(binding.webView.getContext().getPackageManager()) != null) {
            File file = null;
            try {
                file = createImageFile();
                cameraIntent.putExtra("PhotoPath", cameraPhotoPath);
            } catch (IOException ignored) {
            }
            if (file != null) {
                cameraPhotoPath = "file:" + file.getAbsolutePath();
                cameraIntent.putExtra("output", Uri.parse("content://" + UpdateFileProvider.AUTHORITY + "/pictures/" + file.getName()));
            } else {
                cameraIntent = null;
            }
        }

        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");

        Intent[] intentArray = cameraIntent != null ? new Intent[]{cameraIntent} : new Intent[0];
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", intent);
        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArray);
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allGranted;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 102, from hasFilePermissions, is handled. An empty grantResults array leaves
        // allGranted true; any denial answers the waiting callback with null so the page's upload
        // ends.
        if (requestCode == 102) {
            int length = grantResults.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    allGranted = true;
                    break;
                } else if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                } else {
                    index++;
                }
            }
            if (allGranted) {
                openFileChooser();
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        // Timers resume for every request code, not only 102.
        this.binding.webView.resumeTimers();
    }

    @Override
    public final void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        handlePushClick(intent);
        if (intent != null) {
            // deepLink is overwritten even when the new intent has no data, so an earlier link is
            // not routed again.
            deepLink = intent.getData();
        }
        // Same routing as onCreate, except savedCookies is not cleared first.
        if (!(deepLink != null ? handleDeepLink(deepLink) : false)) {
            if ("".equals(uid)) {
                new StartupTask(this, 2).execute(new Void[0]);
            } else {
                firstLaunch = 0;
                savedCookies = cache.get("cookies");
                loadStartPage();
            }
        }
    }
}
