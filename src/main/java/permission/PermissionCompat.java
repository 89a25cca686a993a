/*
 * Thin wrappers over the platform permission calls. The check asks about this process's pid and
 * uid and returns PERMISSION_GRANTED or PERMISSION_DENIED. Request and rationale go straight to
 * the Activity methods, which exist from API 23.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

// Runtime permissions on the platform's own calls (request and rationale from API 23)
public class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
