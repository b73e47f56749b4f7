package app.content;

import http.HeaderSet;
import http.MimeType;
import http.NoHeaders;

/**
 * Base for outgoing content; by default the size and content type are unknown and there are no headers.
 */
public abstract class Content {
    /**
     * Null means the length is unknown. Subclasses override this when they know it.
     */
    public Long size() {
        return null;
    };

    public MimeType contentType() {
        return null;
    };

    public HeaderSet encoding() {
        return NoHeaders.INSTANCE;
    };
}
