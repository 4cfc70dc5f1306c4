// Stand-in for the picker screen of the com.github.dhaval2404 imagepicker library (no registry
// serves it): a screen without a view of its own, started by ImagePicker.Builder.start. It starts
// the system gallery (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE), decodes the picked
// image, crops it to a square and caps its size as asked, writes it as a JPEG into the cache dir
// and returns RESULT_OK with data = Uri.fromFile(that file), so getData().getPath() is its path.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    private static final String STATE_OUTPUT = "output";

    // Where the camera writes the full-size photo; null for the gallery, or when no MediaStore
    // entry could be made (the camera then returns only its small "data" bitmap).
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            output = savedInstanceState.getParcelable(STATE_OUTPUT);
            return;
        }
        Intent intent;
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CAMERA, false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            output = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (output != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = getIntent().getStringArrayExtra(ImagePicker.EXTRA_MIME_TYPES);
            if (mimeTypes != null) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_OUTPUT, output);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
                return;
            }
            Bitmap bitmap;
            if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CAMERA, false) && output == null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                try (InputStream in = getContentResolver().openInputStream(output != null ? output : data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            int maxBytes = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            while (maxBytes > 0 && bytes.size() > maxBytes && quality > 10) {
                quality -= 10;
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bytes.writeTo(out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        } finally {
            // The camera's MediaStore entry was only a place to receive the photo.
            if (output != null) {
                getContentResolver().delete(output, null, null);
            }
            finish();
        }
    }
}
