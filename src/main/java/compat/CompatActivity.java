/*
 * Routes back presses through its own dispatcher. Callbacks added via getOnBackPressedDispatcher
 * get the press first. The platform's default back, which finishes the activity, runs only when no
 * callback is enabled or the chosen one returns false.
 */
package compat;

import android.app.Activity;

import components.WebBackCallback;

import java.util.ArrayList;

public class CompatActivity extends Activity {
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public final BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.dispatch())
            super.onBackPressed();
    }

    // Hands a back press to the last enabled callback; false when none took it
    public static final class BackDispatcher {
        private final ArrayList<WebBackCallback> callbacks = new ArrayList<>();

        public final void addCallback(WebBackCallback callback) {
            callbacks.add(callback);
        }

        final boolean dispatch() {
            // Scans from the newest callback. Only the first enabled one is asked, so an older
            // enabled callback is not tried even when that one returns false.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i).enabled)
                    return callbacks.get(i).handleOnBackPressed();
            }
            return false;
        }
    }
}
