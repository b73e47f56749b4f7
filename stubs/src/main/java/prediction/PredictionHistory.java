// Plain stand-in for the Facebook SDK's prediction history that R8 moved into this package (no public name): keeps each prediction by activity.
package prediction;

import java.util.HashMap;
import java.util.Map;

public final class PredictionHistory {
    public static final Map<String, String> predictions = new HashMap<>();

    public static void add(String activityName, String prediction) {
        predictions.put(activityName, prediction);
    }
}
