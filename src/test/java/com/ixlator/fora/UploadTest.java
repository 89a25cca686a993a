/*
 * Drives the page's file chooser through the WebView's WebChromeClient, using answers::add as the
 * callback, so each chosen URI array, or null when nothing is chosen, is appended to answers in
 * order. When both permissions are granted, a chooser opens at once, and its camera intent writes
 * to a content URI. When they are missing, they are requested with code 102, and the grant results
 * decide between the chooser and a null answer. When the camera was refused before, a dialog leads
 * to the app's settings page, and the next onResume opens the chooser.
 */
package com.ixlator.fora;

import static com.ixlator.fora.AppLauncher.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;

import com.ixlator.fora.presentation.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;

public class UploadTest extends AppTest {
    /**
     * The order matters: the grant result arrays passed below match these two entries.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
    private final List<Uri[]> answers = new ArrayList<>();
    private MainActivity main;

    // The page's file input asks for a file
    private void chooseFile() {
        WebView webView = main.binding.webView;
        // Passing null for the file chooser params leaves the app to choose its own intent.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
    }

    /**
     * Takes the intent the activity started for a result, checks that it is a chooser, and
     * delivers the given result. It returns the chooser so the caller can read its extras.
     */
    private Intent pickAndAnswer(int resultCode, Intent result) {
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, resultCode, result);
        return chooser.intent;
    }

    @Test
    public void grantedPermissionsOpenTheChooserAndItsResultReachesThePage() throws Exception {
        main = launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Registering a handler for ACTION_IMAGE_CAPTURE makes the camera intent resolvable, so
        // the chooser offers it as its first initial intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "camera", "camera.Take"));
        chooseFile();
        Intent chooser = pickAndAnswer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/1")));
        // The camera intent's output extra is where a photo would be saved, and it must be a
        // content URI.
        Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra("output");
        assertEquals("content", photo.getScheme());
        // Opening and closing an output stream shows the provider accepts writes to that URI.
        main.getContentResolver().openOutputStream(photo).close();
        chooseFile();
        // A cancel with no data must reach the page as a null answer.
        pickAndAnswer(Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/images/1")}, answers.get(0));
        assertNull(answers.get(1));
    }

    @Test
    public void missingPermissionsAreAskedFor() throws Exception {
        main = launch();
        chooseFile();
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        // The values 0 and 0 mean both permissions were granted, so the chooser opens and its
        // result becomes the first answer.
        main.onRequestPermissionsResult(102, PERMISSIONS, new int[]{0, 0});
        pickAndAnswer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/2")));
        chooseFile();
        // -1 means the camera was denied: no chooser opens, and the callback gets null at once,
        // which makes answers hold two entries.
        main.onRequestPermissionsResult(102, PERMISSIONS, new int[]{0, -1});
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void refusedBeforeShowsTheDialogAndSettings() throws Exception {
        main = launch();
        // A rationale flag for the camera marks the permission as refused before, so the app shows
        // its explanation dialog instead of asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        chooseFile();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions are required", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI names this app, so settings opens on its details page.
        assertEquals(Uri.parse("package:com.ixlator.fora"), settings.getData());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Once the permissions are granted in settings, resuming continues the pending choice and
        // opens the chooser.
        main.onResume();
        pickAndAnswer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/3")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/images/3")}, answers.get(0));
    }
}
