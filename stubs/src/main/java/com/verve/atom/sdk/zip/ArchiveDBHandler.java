// Plain stand-in for the Verve Atom SDK's archive handler: an upload result is not handled.
package com.verve.atom.sdk.zip;

import com.verve.atom.sdk.network.AtomUploadError;
import com.verve.atom.sdk.utils.fi.AtomConsumer;

public class ArchiveDBHandler {
    public static void c(ArchiveDBHandler handler, AtomConsumer<Boolean> consumer, AtomUploadError error) {}
}
