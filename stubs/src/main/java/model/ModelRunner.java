// Plain stand-in for the Facebook SDK's model runner that R8 moved into this package (no public name): no model, so no prediction.
package model;

import com.facebook.appevents.ml.ModelManager;

public final class ModelRunner {
    public static String[] predict(ModelManager.Task task, float[][] denseFeatures, String[] texts) {
        return null;
    }
}
