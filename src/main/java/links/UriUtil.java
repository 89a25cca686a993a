/*
 * Link helpers. One starts an ACTION_VIEW for a uri and reports, rather than throws, when no app
 * can open it. The other rebuilds a uri's query without one parameter.
 */
package links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import reporting.CrashReporter;

public final class UriUtil {
    // Opens the uri in another app
    public static void openExternally(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            CrashReporter.report(e);
        }
    }

    // The uri without the query parameter name
    public static Uri removeQueryParameter(Uri uri, String name) {
        // clearQuery keeps scheme, host, path and fragment. Kept keys are re-added in first-seen
        // order with all their values, so ?_open=app&id=7 without _open gives ?id=7.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : uri.getQueryParameters(key))
                    builder.appendQueryParameter(key, value);
            }
        }
        return builder.build();
    }
}
