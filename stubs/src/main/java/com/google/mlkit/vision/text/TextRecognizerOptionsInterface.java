// Plain stand-in for ML Kit's recognizer options type (see TextRecognizer).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
