// Stand-in for the picker screen of the abhishekti7 unicorn file picker library (no registry
// serves it): a screen without a view of its own, started by UnicornFilePicker.forResult. It starts
// the system picker (ACTION_GET_CONTENT, limited to the MIME types of the filters), copies each
// chosen content Uri into the cache dir under the name its provider gives, and returns RESULT_OK
// with the "filePaths" extra (ArrayList<String>) of those copies (a file Uri is its own path).
package abhishekti7.unicorn.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UnicornFilePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(UnicornFilePicker.EXTRA_MULTIPLE, false));
        String[] filters = getIntent().getStringArrayExtra(UnicornFilePicker.EXTRA_FILTERS);
        if (filters != null) {
            ArrayList<String> mimeTypes = new ArrayList<>();
            for (String extension : filters) {
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType != null && !mimeTypes.contains(mimeType)) {
                    mimeTypes.add(mimeType);
                }
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<String> filePaths = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                filePaths.add("file".equals(uri.getScheme()) ? uri.getPath() : copy(uri).getPath());
            }
        } catch (Exception e) {
            filePaths.clear();
        }
        if (filePaths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("filePaths", filePaths));
        }
        finish();
    }

    private File copy(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File dir = new File(getCacheDir(), "unicorn");
        dir.mkdirs();
        File file = new File(dir, name.replace('/', '_'));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
