/*
 * Checks MainActivity's link, back and host-change behaviour against the API server. The link test
 * expects three things: a same-site link to load in the page, other links and non-web schemes to
 * open outside with an ACTION_VIEW intent, and an intent with no data to start nothing. It checks
 * the web view client's shouldOverrideUrlLoading the same way. The back test fills the page
 * history and expects one press to go back in the page and the next to finish the activity. The
 * cookie tests keep cookies for the first host via onPageFinished. They then append a default_link
 * on a second host to the settings and launch again. Each checks which URL loads and which cookies
 * the new host gets.
 */
package com.ixlator.fora;

import static com.ixlator.fora.AppLauncher.launch;
import static com.ixlator.fora.AppLauncher.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlator.fora.presentation.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class LinkTest extends AppTest {
    @Test
    public void deepLinksOpenInThePageOrInAnotherApp() throws Exception {
        // The full launch runs splash and registration first, so the cache holds settings before
        // Main is opened with a link.
        launch();
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("https://fora.example.com/page?a=1")));
        assertEquals("https://fora.example.com/page?a=1", loadedUrl(main));

        // A link to another host carrying _open=app is expected outside without that parameter:
        // ?_open=app&id=7 becomes ?id=7.
        main.onNewIntent(new Intent().setData(Uri.parse("https://shop.example.com/item?_open=app&id=7")));
        assertEquals(Uri.parse("https://shop.example.com/item?id=7"), openedOutside(main));
        main.onNewIntent(new Intent().setData(Uri.parse("tel:123")));
        assertEquals(Uri.parse("tel:123"), openedOutside(main));
        // An intent with no data must start no activity.
        main.onNewIntent(new Intent());
        assertNull(shadowOf(main).getNextStartedActivity());

        WebView webView = main.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the client took the link instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@fora.example.com"));
        assertEquals(Uri.parse("mailto:help@fora.example.com"), openedOutside(main));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://fora.example.com/other"));
    }

    private static Uri openedOutside(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void backGoesBackInThePageThenLeaves() throws Exception {
        MainActivity main = launch();
        ShadowWebView webView = shadowOf(main.binding.webView);
        // With two history entries only one step back exists, so the first press goes back and the
        // second, finding none, finishes.
        webView.pushEntryToHistory(webView.getLastLoadedUrl());
        webView.pushEntryToHistory("https://fora.example.com/next");
        main.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void keptCookiesMoveToTheNewHost() throws Exception {
        // The kept cookies follow the site to the second host, and the page opens at default_link
        // with {sub10} replaced by the uid.
        MainActivity main = changeHost("session=abc; theme=dark");
        assertEquals("https://fora2.example.com/start?uid=" + main.uid, loadedUrl(main));
        assertEquals("session=abc; theme=dark", CookieManager.getInstance().getCookie("https://fora2.example.com/"));
    }

    @Test
    public void noCookiesOnTheOldHostStillOpenTheNewOne() throws Exception {
        MainActivity main = launch();
        // Only the cache gets a cookie here; the cookie store holds none for the first host.
        main.cache.put("cookies", "session=abc");
        addSettings("default_link=https://fora2.example.com/start?uid={sub10}\n");
        // The new launch reads the appended settings, so the page comes from the second host with
        // the uid filled in.
        assertEquals("https://fora2.example.com/start?uid=" + main.uid, loadedUrl(launch()));
    }

    @Test
    public void loginCookieOpensItsPathOnTheNewHost() throws Exception {
        // A login cookie holding the encoded path %2Faccount%3Fid%3D5, i.e. /account?id=5, opens
        // that path on the new host instead of default_link.
        MainActivity main = changeHost("login=%2Faccount%3Fid%3D5");
        assertEquals("https://fora2.example.com/account?id=5", loadedUrl(main));
    }

    // A page on the first host keeps its cookies, then the settings move the site to another host
    private MainActivity changeHost(String cookie) throws Exception {
        MainActivity main = launch();
        // Each "; "-separated pair is set on its own, since setCookie takes one cookie per call.
        for (String one : cookie.split("; "))
            CookieManager.getInstance().setCookie("https://fora.example.com/", one);
        WebView webView = main.binding.webView;
        // onPageFinished is called by hand, so the client copies the host's cookies into the cache
        // as it does after a real load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://fora.example.com/start");
        // The cookie store joins the pairs with "; ", so the cache must hold exactly the input
        // string.
        assertEquals(cookie, main.cache.get("cookies"));
        addSettings("default_link=https://fora2.example.com/start?uid={sub10}\n");
        // The new launch runs startup again and picks up the appended default_link.
        return launch();
    }
}
