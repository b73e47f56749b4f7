package app.content;

/**
 * Content backed by a byte array.
 */
public abstract class ByteContent extends Content {
    /**
     * Implementations supply the whole body as a single array.
     */
    public abstract byte[] bytes();
}
