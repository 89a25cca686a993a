package compat;

import android.app.Activity;

import androidx.fragment.app.d0_2;

import java.util.ArrayList;

public class CompatActivity extends Activity {
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public final BackDispatcher k() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.dispatch())
            super.onBackPressed();
    }

    // Hands a back press to the last enabled callback; false when none took it
    public static final class BackDispatcher {
        private final ArrayList<d0_2> callbacks = new ArrayList<>();

        public final void b(d0_2 callback) {
            callbacks.add(callback);
        }

        final boolean dispatch() {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i).enabled)
                    return callbacks.get(i).handleOnBackPressed();
            }
            return false;
        }
    }
}
