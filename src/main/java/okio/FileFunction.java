/*
 * Wraps java.nio.file.Files operations and two Rule checks behind objects whose behaviour is
 * selected by the opcode fixed in the constructor. Each apply overload, taking one, three or four
 * arguments, switches on that opcode, casts its Object arguments to the types the chosen Files
 * method needs and returns the result as Object. Opcodes not listed fall to the default branch of
 * that overload. If the arguments do not match the opcode's types, a ClassCastException is thrown.
 * The static methods are separate helpers that build a message and throw.
 */
package okio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.util.function.BiPredicate;

import org.apache.commons.codec.language.bm.Rule;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.IOTriFunction;

public final class FileFunction implements Rule.RPattern,IOTriFunction,IOFunction,IOQuadFunction {
    /**
     * Every dispatching method reads this field, so one instance picks a branch in each overload
     * from the same value.
     */
    public final int opcode;

    public FileFunction(int opcode) {
        this.opcode = opcode;
    }

    public static void throwRewriteError(int lastOp, Object pushBackPos, Object reference) {
        // The message joins pushBackPos, reference and lastOp in that order, with no separators.
        throw new Error(
            "Trying to rewrite " + pushBackPos + reference + lastOp + " but this won't fit in the rewrite array");
    }

    public static void throwIllegalArgumentChar(int i, String s3) {
        // i is appended as a character, so 65 adds 'A'.
        throw new IllegalArgumentException(new StringBuilder(s3).append((char) i).toString());
    }

    /**
     * Appends into the caller's builder, so its contents change before the throw.
     */
    public static void throwIllegalArgumentBuilder(int i2, StringBuilder p) {
        p.append(i2);
        final String b = p.toString();
        throw new IllegalArgumentException(b.toString());
    }

    public static void throwIoWithLong(long i, String s2) throws IOException {
        s2 = new StringBuilder(s2).append(i).toString();
        throw new IOException(s2);
    }

    public static void throwRewriteErrorPair(Object pushBackPos, Object reference) {
        throw new Error("Trying to rewrite " + pushBackPos + reference);
    }

    public static void throwFileNotFound(String s) throws FileNotFoundException {
        throw new FileNotFoundException(s);
    }

    public static void throwIoWithLongArgs(String s1, Object o2, Object c, long len) throws IOException {
        throw new IOException(new StringBuilder(s1).append(o2).append(c).append(len).toString());
    }

    public static void throwIoWithParts(String s, Object o, Object o2, Object o3) throws IOException {
        throw new IOException(new StringBuilder(s).append(o).append(o2).append(o3).toString());
    }

    public static void throwIllegalStateCause(String s1, Object o2, Throwable e) {
        throw new IllegalStateException(new StringBuilder(s1).append(o2).toString(), e);
    }

    public static void throwIllegalArgumentLong(StringBuilder stringBuilder, long append) {
        stringBuilder.append(append);
        final String string = stringBuilder.toString();
        throw new IllegalArgumentException(string.toString());
    }

    /**
     * Example: opcode 17 moves opt1 to opt2 and returns the target Path, while opcode 99 reaches
     * the default branch and copies instead.
     */
    @Override public Object apply(Object opt1, Object opt2, Object opt3) throws IOException {

        switch(this.opcode) {
        case 12:
            return Files.write((Path) opt1, (byte[]) opt2, (OpenOption[]) opt3);

        case 14:
            // Casting an Object to int unboxes an Integer, so a null depth throws
            // NullPointerException.
            return Files.walk((Path) opt1, (int) opt2, (FileVisitOption[]) opt3);

        case 16:
            return Files.getAttribute((Path) opt1, (String) opt2, (LinkOption[]) opt3);

        case 17:
            return Files.move((Path) opt1, (Path) opt2, (CopyOption[]) opt3);

        case 19:
            return Files.readAttributes((Path) opt1, (Class) opt2, (LinkOption[]) opt3);

        case 21:
            return Files.createTempFile((String) opt1, (String) opt2, (FileAttribute[]) opt3);

        case 22:
            return Files.newBufferedWriter((Path) opt1, (Charset) opt2, (OpenOption[]) opt3);

        default:
            return Files.copy((Path) opt1, (Path) opt2, (CopyOption[]) opt3);
        }

    }

    /**
     * Only opcode 6 selects Rule.k; every other opcode, including those used by the apply
     * overloads, goes to Rule.l.
     */
    @Override public boolean isMatch(CharSequence contextInput) {
        switch(this.opcode) {
        case 6:
            return Rule.k(contextInput);

        default:
            return Rule.l(contextInput);
        }
    }

    @Override public Object apply(Object t) throws IOException {

        switch(this.opcode) {
        case 13:
            return Files.list((Path) t);

        case 15:
            return Files.readAllBytes((Path) t);

        case 18:
            return Files.readAllLines((Path) t);

        case 20:
            // The long size is autoboxed, so callers receive a Long.
            return Files.size((Path) t);

        case 25:
            return Files.newBufferedReader((Path) t);

        case 27:
            return Files.readSymbolicLink((Path) t);

        // Unlisted opcodes probe the content type, which is null when it cannot be determined.
        default:
            return Files.probeContentType((Path) t);
        }
    }

    @Override public Object apply(Object t, Object arg1, Object arg2, Object arg3) throws IOException {

        switch(this.opcode) {
        case 23:
            // arg1 must be an Integer, and it is unboxed to the maximum depth.
            return Files.find((Path) t, (Integer) arg1, (BiPredicate<Path, BasicFileAttributes>) arg2,
                (FileVisitOption[]) arg3);
        case 26:
            return Files.setAttribute((Path) t, (String) arg1, arg2, (LinkOption[]) arg3);

        // Any opcode other than 23 and 26 writes arg1 as lines in charset arg2.
        default:
            return Files.write((Path) t, (Iterable<? extends CharSequence>) arg1, (Charset) arg2, (OpenOption[]) arg3);
        }
    }
}
