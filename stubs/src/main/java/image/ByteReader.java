// Plain stand-in for Glide's image header byte reader that R8 moved into this package (no public name).
package image;

import java.io.IOException;

public interface ByteReader {
    int readUnsignedShort() throws IOException;

    short readByte() throws IOException;

    long skip(long count) throws IOException;

    int readFully(byte[] buffer, int length) throws IOException;
}
