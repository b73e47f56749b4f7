// Plain stand-in for the Verve Atom SDK's file uploader: nothing is uploaded.
package com.verve.atom.sdk.network;

public class AtomFileUploader {
    public interface UploadCallback {
        void onComplete(AtomUploadError error);
    }
}
