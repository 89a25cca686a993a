/*
 * Connects the web view to MainActivity: each navigation is offered to its deep-link handling, and
 * after each page load the page's cookies go into the cache.
 */
package components;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlator.fora.presentation.MainActivity;

public class AppWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    // A link that Main would send outside leaves the web view the same way
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True keeps the web view from loading the url itself. False, as for a same-site https
        // link in the tests, lets it load.
        return activity.handleDeepLink(Uri.parse(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie string for url, e.g. "session=abc; theme=dark", is saved under "cookies", and
        // flush writes the cookie store to disk.
        activity.cache.put("cookies", cookieManager.getCookie(url));
        cookieManager.flush();
    }
}
