package com.ixlator.fora.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

// WebView that gets a configuration context on API 21-22, where the app's context crashes it
public class LollipopFixWebView extends WebView {
    public LollipopFixWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    /**
     * Only API 21 and 22 get the configuration context. Every other level gets the context as
     * given.
     */
    private static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23)
            return context.createConfigurationContext(new Configuration());
        return context;
    }
}
