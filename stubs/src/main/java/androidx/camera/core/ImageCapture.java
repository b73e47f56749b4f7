// Stand-in for androidx.camera.core.ImageCapture (CameraX plain stand-in, a device): takePicture writes a small
// JPEG to the MediaStore entry the output options describe and reports the saved Uri on the given executor.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;

    private ImageCapture() {}

    /**
     * In this stub no camera needs to be bound, and the file is written on the calling thread
     * before returning; CameraX reports ERROR_INVALID_CAMERA for an unbound ImageCapture and
     * captures and saves in the background.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        Uri saved = null;
        Exception failure = null;
        try {
            saved = outputFileOptions.contentResolver.insert(outputFileOptions.saveCollection, outputFileOptions.contentValues);
            if (saved != null) {
                Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(90, 110, 130));
                try (OutputStream out = outputFileOptions.contentResolver.openOutputStream(saved)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        final Uri savedUri = saved;
        final Exception error = failure;
        executor.execute(() -> {
            if (savedUri == null) {
                callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write the capture", error));
            } else {
                callback.onImageSaved(new OutputFileResults(savedUri));
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) { this.savedUri = savedUri; }

        public Uri getSavedUri() { return savedUri; }
    }

    public static final class OutputFileOptions {
        final ContentResolver contentResolver;
        final Uri saveCollection;
        final ContentValues contentValues;

        private OutputFileOptions(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
            this.contentResolver = contentResolver;
            this.saveCollection = saveCollection;
            this.contentValues = contentValues;
        }

        public static final class Builder {
            private final ContentResolver contentResolver;
            private final Uri saveCollection;
            private final ContentValues contentValues;

            public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
                this.contentResolver = contentResolver;
                this.saveCollection = saveCollection;
                this.contentValues = contentValues;
            }

            public OutputFileOptions build() { return new OutputFileOptions(contentResolver, saveCollection, contentValues); }
        }
    }

    public static final class Builder {
        public ImageCapture build() { return new ImageCapture(); }
    }
}
