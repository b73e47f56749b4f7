/*
 * Every field is public and final, so a piece is fixed once built. block tells display math from
 * inline math.
 */
package app.latex;

/**
 * One piece of split text: kind 14 is plain text, kind 4 is math (block or inline).
 */
public final class SegmentFlag {
    public final int kind;
    public final String text;
    public final boolean block;

    public SegmentFlag(int kind, String text, boolean block) {
        this.kind = kind;
        this.text = text;
        this.block = block;
    }
}
