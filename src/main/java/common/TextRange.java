/*
 * Holds a mutable start and end index for a span of text; a new range has -1 for both until a
 * caller sets them.
 */
package common;

/**
 * A span of text: start inclusive, end exclusive; both -1 when nothing was found.
 */
public class TextRange {
    private int start = -1;
    private int end = -1;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
