// Stand-in for ImagePicker of the com.github.dhaval2404 imagepicker library (no registry serves it):
// the builder the screens call. start(requestCode) opens ImagePickerActivity for the caller's
// request code; that activity takes a photo from the gallery or the camera and hands back, as the
// result's data, a file Uri of the (square-cropped, size-capped) JPEG it wrote.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    static final String EXTRA_CAMERA = "imagepicker.camera";
    static final String EXTRA_CROP_SQUARE = "imagepicker.crop_square";
    static final String EXTRA_MAX_SIZE_KB = "imagepicker.max_size_kb";
    static final String EXTRA_MIME_TYPES = "imagepicker.mime_types";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ImagePickerActivity.class);
        }

        /** Crops the picked image to its centred square. */
        public Builder cropSquare() {
            intent.putExtra(EXTRA_CROP_SQUARE, true);
            return this;
        }

        /** Keeps the written JPEG at or under maxSize KB (by lowering its quality). */
        public Builder compress(int maxSize) {
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSize);
            return this;
        }

        public Builder galleryOnly() {
            intent.putExtra(EXTRA_CAMERA, false);
            return this;
        }

        public Builder cameraOnly() {
            intent.putExtra(EXTRA_CAMERA, true);
            return this;
        }

        /** The MIME types the gallery offers. */
        public Builder galleryMimeTypes(String[] mimeTypes) {
            intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
