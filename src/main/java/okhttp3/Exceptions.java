/*
 * Static helpers that each build a message from their arguments and throw one exception, so a call
 * site can fail with a single call. None of them returns normally. The helpers that raise
 * IOException or EOFException without a throws clause pass it through rethrow, which lets a
 * checked exception leave a method that does not declare it. The others either declare their
 * checked type or throw an unchecked exception directly.
 */
package okhttp3;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public final class Exceptions
{
    public static void throwUnsupported(String msg) {
        throw new UnsupportedOperationException(msg);
    }

    public static void throwIo(String msg) {
        try {
            throw new IOException(msg);
        } catch (Throwable throwable) {
            // rethrow never returns. The throw in front of it only tells the compiler that the
            // catch block cannot complete, so the IOException itself, not a RuntimeException,
            // reaches the caller.
            throw rethrow(throwable);
        }
    }

    public static void throwIllegalState(String msg) {
        throw new IllegalStateException(msg);
    }

    public static void throwInterruptedIo(String msg) throws InterruptedIOException {
        throw new InterruptedIOException(msg);
    }

    public static void throwAssertionError() {
        throw new AssertionError();
    }

    public static void throwContentLengthMismatch(int by, long contentLength) {
        try {
            // Example: contentLength 10 and by 7 give the message Content-Length (10) and stream
            // length (7) disagree.
            throw new IOException("Content-Length (" + contentLength + ") and stream length (" + by + ") disagree");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void throwIoWithMessage(int by, String msg) throws IOException {
        // The int is appended as decimal text after msg, so msg "count=" with by 3 yields
        // "count=3".
        msg = new StringBuilder(msg).append(by).toString();
        throw new IOException(msg);
    }

    public static void throwIllegalArgumentWithValue(int by, String msg, Object thiz) {
        // by is cast to char before it is appended, so 65 adds the character 'A' after thiz rather
        // than the digits 65.
        msg = new StringBuilder(msg).append(thiz).append((char) by).toString();
        throw new IllegalArgumentException(msg.toString());
    }

    /**
     * Appends into the caller's builder, so whatever it already holds is followed by the int and a
     * closing parenthesis.
     */
    public static void throwIllegalArgumentAppend(int append2, StringBuilder stringBuilder) {
        stringBuilder.append(append2);
        stringBuilder.append(')');
        final String string = stringBuilder.toString();
        throw new IllegalArgumentException(string.toString());
    }

    public static void throwEofNotFound(long limit, Object array) throws EOFException {
        // The doubled backslash puts a literal backslash and n into the message, not a line break,
        // and the text ends with an ellipsis character.
        final String s = "\\n not found: limit=" + limit + " content=" + array + "…";
        throw new EOFException(s);
    }

    public static void throwIllegalStateWithLong(long size, String s2) {
        s2 = new StringBuilder(s2).append(size).toString();
        throw new IllegalStateException(s2.toString());
    }

    public static void throwIllegalStateObject(Object o) {
        // A null o raises NullPointerException here instead of IllegalStateException.
        throw new IllegalStateException(o.toString());
    }

    public static void throwIoWithObjects(Object object, Object object2) throws IOException {
        // Concatenation starts from a String, so both objects are joined as text, and a null
        // prints as null rather than failing.
        throw new IOException("" + object + object2);
    }

    public static void throwIllegalStateWithObject(Object o, String s2) {
        s2 = new StringBuilder(s2).append(o).toString();
        throw new IllegalStateException(s2.toString());
    }

    public static void throwProtocol(String s) throws ProtocolException {
        throw new ProtocolException(s);
    }

    public static void throwIoWithParts(String s, Object o, Object o2, Object o3) throws IOException {
        throw new IOException(new StringBuilder(s).append(o).append(o2).append(o3).toString());
    }

    public static void throwIoWithCause(String s, Throwable e) {
        try {
            throw new IOException(s, e);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Like throwIllegalArgumentAppend, this changes the caller's builder, here by appending o and
     * then o2.
     */
    public static void throwIllegalStateBuilder(StringBuilder sb, Object o, Object o2) {
        sb.append(o);
        sb.append(o2);
        final String s = sb.toString();
        throw new IllegalStateException(s);
    }

    public static void throwIllegalArgumentCause(Throwable e) {
        throw new IllegalArgumentException(e);
    }

    public static void throwEof() {
        try {
            throw new EOFException();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void throwAssertionErrorWithValue(Object object) {
        throw new AssertionError(object);
    }

    public static void throwNumberFormat(Object o2, String s) {
        throw new NumberFormatException(new StringBuilder(s).append(o2).toString());
    }

    public static void throwArrayIndexOutOfBounds(String s) {
        throw new ArrayIndexOutOfBoundsException(s);
    }

    public static void throwIllegalArgumentParts(String s, Object o, Object o2, Object o3) {
        final String s2 = new StringBuilder(s).append(o).append(o2).append(o3).toString();
        throw new IllegalArgumentException(s2.toString());
    }

    public static void throwIoCause(Throwable e) throws IOException {
        throw new IOException(e);
    }

    public static void throwIllegalArgumentEmpty() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalArgumentObject(Object object) {
        // A null object raises NullPointerException instead of IllegalArgumentException.
        throw new IllegalArgumentException(object.toString());
    }

    public static void throwIllegalArgumentWithObject(Object thiz, String msg) {
        msg = new StringBuilder(msg).append(thiz).toString();
        throw new IllegalArgumentException(msg);
    }

    public static void throwIllegalArgumentMessage(String msg) {
        throw new IllegalArgumentException(msg);
    }
    /**
     * The cast to T is unchecked and erased, so it never fails at run time. Because T is inferred
     * as an unchecked type at each call site, the compiler requires no throws clause for the
     * checked exception actually thrown. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static void throwIllegalArgumentPrefixed(Object orefix, String msg) {
        msg = new StringBuilder(msg).append(orefix).toString();
        throw new IllegalArgumentException(msg.toString());
    }
}
