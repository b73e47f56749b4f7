// Plain stand-in for the Verve Atom SDK's upload error.
package com.verve.atom.sdk.network;

public class AtomUploadError {
}
