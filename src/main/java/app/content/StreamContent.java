/*
 * Wraps a caller-supplied writer function and an optional MIME type as outgoing content whose byte
 * length is never known in advance, so size() stays null while contentType() returns the stored
 * type.
 */
package app.content;

import functions.CoroutineFunction2;
import http.MimeType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Content produced by a writer function; its size is unknown.
 */
public final class StreamContent extends Content {
    public final CoroutineFunction2 stream;
    public final MimeType contentType;

    public StreamContent(@NotNull CoroutineFunction2 stream, @Nullable MimeType contentType) {
        super();
        this.stream = stream;
        this.contentType = contentType;
    }

    @Override
    public @Nullable Long size() {
        return null;
    }

    @Override
    public @Nullable MimeType contentType() {
        return contentType;
    }
}
