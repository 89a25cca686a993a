/*
 * Passes the page's file chooser requests to MainActivity. It stores the callback on the activity
 * and opens the chooser at once when file permissions are already held.
 */
package components;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlator.fora.presentation.MainActivity;

public class AppChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one chooser can be pending. An earlier callback is answered with null so its page
        // stops waiting.
        if (activity.filePathCallback != null)
            activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = filePathCallback;
        if (activity.hasFilePermissions())
            activity.openFileChooser();
        // True tells the WebView the request is taken, so the stored callback must later get a
        // value.
        return true;
    }
}
