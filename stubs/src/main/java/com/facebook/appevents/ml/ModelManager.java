// Plain stand-in for the Facebook SDK's on-device model manager (an analytics SDK): no model is ever loaded.
package com.facebook.appevents.ml;

public final class ModelManager {
    public enum Task {
        MTML_INTEGRITY_DETECT,
        MTML_APP_EVENT_PREDICTION
    }
}
