// Plain stand-in for ML Kit's text recognizer: no on-device model runs here, so every image is
// recognised as holding no text.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;

public class TextRecognizer implements Closeable {
    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        // Returned already complete, unlike ML Kit's, which completes after recognition.
        return Tasks.forResult(new Text(""));
    }

    @Override
    public void close() {
    }
}
