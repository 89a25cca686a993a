/*
 * Opens the update file with the system installer. It builds a content uri under
 * UpdateFileProvider's authority from the cached file name, then starts an ACTION_VIEW intent with
 * the package-archive type.
 */
package components;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixlator.fora.presentation.MainActivity;

// "Yes" of the update dialog: hands the downloaded file to the system's package installer
public class UpdateClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is encoded as one path segment: "app v2.apk" becomes app%20v2.apk, which the
        // provider's getLastPathSegment decodes back.
        Uri file = Uri.parse("content://" + UpdateFileProvider.AUTHORITY + "/" + Uri.encode(activity.cache.get("file_name")));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, UpdateFileProvider.APK_TYPE);
        // The read grant lets the installer open this uri. NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
