// Plain stand-in for the Facebook SDK's prediction features that R8 moved into this package (no public name): no features, so no prediction runs.
package prediction;

import org.json.JSONObject;

public final class PredictionFeatures {
    public static float[] getDenseFeatures(String language, JSONObject parameters) {
        return null;
    }

    public static String getTextFeature(String eventName, String viewText, String language) {
        return null;
    }

    public static void processPrediction(String prediction, String eventName, float[] features) {}
}
