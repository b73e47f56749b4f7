/*
 * Exposes the stream's internal buffer without copying; bytes past size() are unwritten.
 */
package app.filewalk;

import java.io.ByteArrayOutputStream;

public final class ExposedBufferStream extends ByteArrayOutputStream {

    public final byte[] getBuffer() {
        return this.buf;
    }

    public ExposedBufferStream(int size) {
        super(size);
    }
}
