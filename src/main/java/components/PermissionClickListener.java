package components;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixlator.fora.presentation.MainActivity;

// OK of the permission dialog: opens this app's settings page, where the user can grant
public class PermissionClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public PermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: uri names this app, so settings open on its own details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
