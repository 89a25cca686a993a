/*
 * UPDATE holds the settings lines that announce version 2.0 and its download URL on the server's
 * /files/ route. The first test follows an announced update from download into the external files
 * dir, through the dialog text, to an install intent whose content URI reads back the downloaded
 * bytes, and then refuses it on a later launch. The second test shows that a cached update that is
 * already installed, or whose file is empty, is deleted and reset to 0. The third test shows that
 * a failed download leaves neither a file nor a dialog.
 */
package com.ixlator.fora;

import static com.ixlator.fora.AppLauncher.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cache.CacheRepository;

import com.ixlator.fora.presentation.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTest {
    private static final String UPDATE = "update=1\nnew_version=2.0\nfile_name=fora-2.0.apk\nwhat_new=Faster pages\n"
            + "file_url=http://localhost:8780/files/fora-2.0.apk\n";

    @Test
    public void announcedUpdateIsDownloadedOfferedAndInstalled() throws Exception {
        // Writing the file into data lets ApiServer serve it at the file_url given in UPDATE.
        Files.writeString(data.resolve("fora-2.0.apk"), "new version");
        addSettings(UPDATE);
        MainActivity main = launch();
        assertEquals("new version", Files.readString(new File(main.getExternalFilesDir(null), "fora-2.0.apk").toPath()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The application needs to update. Update the app?\nWhat new:\nFaster pages", shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work is posted to the main looper, so idling runs it before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the intent's data URI through the content resolver proves it resolves to the
        // downloaded bytes.
        try (InputStream apk = main.getContentResolver().openInputStream(install.getData())) {
            assertEquals("new version", new String(apk.readAllBytes()));
        }

        // The file is still present, so a new launch offers the update again, and this time the
        // negative button must dismiss the dialog.
        launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installedOrEmptyUpdateIsDropped() throws Exception {
        MainActivity main = launch();
        CacheRepository cache = main.cache;
        File file = new File(main.getExternalFilesDir(null), "fora-1.0.apk");
        // The cached update names 1.0, the version already running, so launch must delete its file
        // and set update to 0.
        Files.writeString(file.toPath(), "installed");
        cache.put("update", "1");
        cache.put("new_version", "1.0");
        cache.put("file_name", "fora-1.0.apk");
        launch();
        assertFalse(file.exists());
        assertEquals("0", cache.get("update"));

        // createNewFile leaves an empty file, so an update to 2.0 whose file has no content is
        // dropped too and shows no dialog.
        assertTrue(file.createNewFile());
        cache.put("update", "1");
        cache.put("new_version", "2.0");
        cache.put("file_name", "fora-1.0.apk");
        launch();
        assertFalse(file.exists());
        assertEquals("0", cache.get("update"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoDialog() throws Exception {
        // No fora-2.0.apk is written into data, so the server answers the download with 404.
        addSettings(UPDATE);
        MainActivity main = launch();
        assertFalse(new File(main.getExternalFilesDir(null), "fora-2.0.apk").exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
