package reporting;

import android.util.Log;

// Stand-in for a crash-reporting service: the exception goes to the log
public class CrashReporter {
    public static void report(Throwable e) {
        // Only logs at error level.
        Log.e("CrashReporter", "reported", e);
    }
}
