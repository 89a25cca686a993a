package components;

import android.webkit.WebView;

import com.ixlator.fora.presentation.MainActivity;

// Main's back callback: back in the page's history while there is one
public final class WebBackCallback {
    /**
     * Read by the dispatcher; a disabled callback is skipped.
     */
    public boolean enabled;
    private final MainActivity activity;

    public WebBackCallback(MainActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public final boolean handleOnBackPressed() {
        WebView webView = activity.binding.webView;
        // With no page history, returning false lets the activity's default back run.
        if (!webView.canGoBack())
            return false;
        webView.goBack();
        return true;
    }
}
