/*
 * Holds a string with its MIME type and encodes it to bytes once, in the constructor, so size()
 * and bytes() both read the same stored array and always agree.
 */
package app.content;

import java.nio.charset.Charset;

import charsets.CharsetEncoding;
import http.MimeType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import strings.CharsetDefaults;
import strings.StringUtils;

/**
 * Text content, encoded to bytes with the content type's charset or a default one.
 */
public final class TextContent extends ByteContent {
    @NotNull
    public final String text;
    @NotNull
    public final MimeType contentType;
    public final byte[] encodedBytes;

    public TextContent(@NotNull String text,
                       @NotNull MimeType contentType) {
        super();
        this.text = text;
        this.contentType = contentType;
        // If this call yields no charset, the shared default is used, so encoding never runs with
        // a null charset.
        Charset charset = com.facebook.appevents.cloudbridge.a_2.d(contentType);
        if (charset == null) {
            charset = CharsetDefaults.DEFAULT;
        }

        this.encodedBytes = CharsetEncoding.encodeToBytes(this.text, charset);
    }

    @Override
    public @NotNull Long size() {
        return (long) this.encodedBytes.length;
    }

    @Override
    public @Nullable MimeType contentType() {
        return this.contentType;
    }

    @Override
    public byte[] bytes() {
        return this.encodedBytes;
    }

    @NotNull
    @Override
    public String toString() {
        // Only the first 30 characters of the text appear, which keeps the output short for long
        // bodies.
        return "TextContent[" + this.contentType + "] \"" + StringUtils.take(30, this.text) + "\"";
    }

}
