package androidx.fragment.app;

import android.webkit.WebView;

import com.ixlator.fora.presentation.MainActivity;

// Main's back callback: back in the page's history while there is one
public final class d0_2 {
    public boolean enabled;
    private final MainActivity activity;

    public d0_2(MainActivity activity, boolean enabled, int kind) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public final boolean handleOnBackPressed() {
        WebView webView = activity.binding.webView;
        if (!webView.canGoBack())
            return false;
        webView.goBack();
        return true;
    }
}
