package com.google.android.gms.internal.measurement;

import android.view.View;

// View binding of activity_web: p the root, q the web view
public final class q4_2 {
    public final View p;
    public final View q;

    public q4_2(View root, int kind, View webView) {
        this.p = root;
        this.q = webView;
    }
}
