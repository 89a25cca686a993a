/*
 * Serves files to other apps by uri. openFile uses the public pictures directory for paths
 * starting /pictures/ and the app's external files directory otherwise. It then opens the file
 * named by the uri's last segment in the requested mode. Any uri reports the package-archive type,
 * and query, insert, delete and update change nothing and return null or 0.
 */
package components;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// Lends the downloaded update (external files dir) to the package installer and the photo file (/pictures/)
// to the camera app: neither can take file:// uris
public class UpdateFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ixlator.fora.update";
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The path prefix picks the directory and only the last segment names the file, so
        // /pictures/a/b.jpg opens b.jpg in the pictures directory.
        File dir = uri.getPath().startsWith("/pictures/")
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : getContext().getExternalFilesDir(null);
        // parseMode turns a mode string such as "r" or "rw" into open flags. A missing file throws
        // FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Gives the same type for photo uris too.
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
