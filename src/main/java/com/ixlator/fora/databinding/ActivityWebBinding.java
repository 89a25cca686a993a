package com.ixlator.fora.databinding;

import com.ixlator.fora.view.LollipopFixWebView;

// View binding of activity_web: its root is the web view
public final class ActivityWebBinding {
    /**
     * Both fields hold the same web view, since it is the layout's root.
     */
    public final LollipopFixWebView rootView;
    public final LollipopFixWebView webView;

    public ActivityWebBinding(LollipopFixWebView rootView, LollipopFixWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }
}
