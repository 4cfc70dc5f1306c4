// Stand-in for PickiT of the com.hbisoft pickit library (no registry serves it): turns a Uri from a
// file chooser into a readable file path. A file Uri is its own path; a content Uri is copied, on a
// background thread, into a temporary file (named as the provider names it) in the cache dir, and
// the result is reported on the activity's main thread.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {

    private static final String TEMP_DIR = "pickit";

    private final Context context;
    private final PickiTCallbacks listener;
    private final Activity activity;

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Resolves uri to a file path and reports it through PickiTonCompleteListener. Every content
     * Uri is copied, so the API level makes no difference here.
     */
    public void getPath(Uri uri, int APILevel) {
        if ("file".equals(uri.getScheme())) {
            listener.PickiTonCompleteListener(uri.getPath(), false, false, true, "");
            return;
        }
        String name = uri.getLastPathSegment();
        long size = -1;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                    name = cursor.getString(nameColumn);
                }
                if (sizeColumn >= 0 && !cursor.isNull(sizeColumn)) {
                    size = cursor.getLong(sizeColumn);
                }
            }
        } catch (Exception e) {
            // No metadata: the Uri's last segment names the copy and no progress is reported.
        }
        File dir = new File(context.getCacheDir(), TEMP_DIR);
        dir.mkdirs();
        File file = new File(dir, name.replace('/', '_'));
        long total = size;
        listener.PickiTonUriReturned();
        listener.PickiTonStartListener();
        new Thread(() -> {
            String error = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long copied = 0;
                int percent = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    copied += n;
                    if (total > 0 && copied * 100 / total != percent) {
                        int progress = percent = (int) (copied * 100 / total);
                        activity.runOnUiThread(() -> listener.PickiTonProgressUpdate(progress));
                    }
                }
            } catch (Exception e) {
                file.delete();
                error = e.toString();
            }
            // Reported once, after the copy is closed.
            String reason = error;
            activity.runOnUiThread(() -> listener.PickiTonCompleteListener(reason == null ? file.getPath() : null,
                    false, true, reason == null, reason == null ? "" : reason));
        }).start();
    }

    /** Removes the temporary copies made by getPath. */
    public void deleteTemporaryFile(Context context) {
        File[] files = new File(context.getCacheDir(), TEMP_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
