/*
 * Holds one styled run of text as an array of lines, with a newline implied between each pair of
 * lines and none stored. Positions are character offsets into that joined text, each line break
 * counting as one character. insertChar, deleteChar and replaceChar edit it in place, growing or
 * shrinking the array when a line is split or joined, and replaceChar reuses the other two at line
 * ends and for newlines.
 */
package calvovan.szoveg;

public final class TextBuffer {
    /**
     * Style codes that JavaHighlighter and SourceRenderer pass to builder.beginSegment; they are
     * plain ints with values 0 to 9.
     */
    public static int STYLE_PLAIN = 0, STYLE_KEYWORD = 1, STYLE_STRING = 2, STYLE_NUMBER = 3, STYLE_COMMENT = 4, STYLE_DOC_COMMENT = 5, STYLE_TAG = 6, STYLE_MARK_HASH = 7, STYLE_MARK_BANG = 8, STYLE_MARK_AT = 9;
    int style;
    String[] lines;

    public TextBuffer(int style, String[] lines) {
        this.style = style;
        this.lines = lines;
    }

    /**
     * Adds one per line break: {"ab", "c"} gives 2 + 1 + 1 = 4.
     */
    public final int totalLength() {
        int i;
        int result = 0;
        for (i = 0; i < lines.length; i++) {
            result += lines[i].length();
        }
        result += lines.length - 1;

        return result;
    }

    /**
     * Walks the lines with offset at each line's first position; the first line whose end is at or
     * after position takes the character, so position 2 in {"ab", "cd"} appends to ab and position
     * 3 goes before c. A newline splits that line at ofs into two lines.
     */
    public final void insertChar(int position, char c) {
        int i, p;
        boolean inserted = false;
        p = 0;
        int offset = 0;

        for (i = 0; i < lines.length; ) {
            if (position <= offset + lines[i].length()) {
                int ofs = position - offset;
                int l = lines[i].length();

                if (c == '\n') {
                    String[] newLines = new String[lines.length + 1];
                    for (p = 0; p < i; p++) {
                        newLines[p] = lines[p];
                    }
                    char[] temp = lines[i].toCharArray();
                    newLines[i] = String.copyValueOf(temp, 0, ofs);
                    newLines[i + 1] = String.copyValueOf(temp, ofs, l - ofs);

                    for (p = i + 2; p < newLines.length; p++) {
                        newLines[p] = lines[p - 1];
                    }
                    lines = newLines;
                } else {
                    char[] newChars = new char[l + 1];
                    char[] oldChars = lines[i].toCharArray();
                    System.arraycopy(oldChars, 0, newChars, 0, ofs);
                    newChars[ofs] = c;
                    System.arraycopy(oldChars, ofs, newChars, ofs + 1, l - ofs);

                    lines[i] = new String(newChars);
                }

                // Setting i to the new array length ends the loop and skips the offset step below.
                i = lines.length;
                inserted = true;
            }

            if (i < lines.length) {
                offset += lines[i++].length() + 1;
            }
        }
        // A position past the end of the text appends c to the last line, or a newline adds an
        // empty last line; a failed read of the last line leaves length 0 and oldChars empty.
        if (!inserted) {
            int length = 0;
            try {
                length = lines[lines.length - 1].length();
            } catch (Exception ex) {
            }
            if (c == '\n') {
                String[] newLines = new String[lines.length + 1];
                int insOfs = lines.length;

                // Every line is copied, and the newline starts an empty last line after them.
                for (int j = 0; j < insOfs; j++) {
                    newLines[j] = lines[j];
                }
                newLines[insOfs] = "";

                lines = newLines;
            } else {
                int o = 0;
                char[] newChars = new char[length + 1];
                char[] oldChars = new char[0];
                try {
                    oldChars = lines[lines.length - 1].toCharArray();
                } catch (Exception ex) {
                }
                System.arraycopy(oldChars, o, newChars, o, length);
                newChars[length] = c;

                lines[lines.length - 1] = new String(newChars);
            }
        }
    }

    /**
     * Removes the character at position; at the end of a line that is the implied newline, so the
     * line and the next are joined, as {"ab", "cd"} at 2 gives {"abcd"} while 3 gives {"ab", "d"}.
     * Positions at or past the end of the text change nothing.
     */
    public final void deleteChar(int position) {
        int i;
        int offset = 0;

        for (i = 0; i < lines.length; ) {
            // The end of the last line has no newline after it, so nothing is deleted there.
            if (position < offset + lines[i].length()
                    || (position == offset + lines[i].length() && i + 1 < lines.length)) {
                int ofs = position - offset;
                int l = lines[i].length();

                if (ofs == l) {
                    String[] newLines = new String[lines.length - 1];
                    for (int p = 0; p < i; p++) {
                        newLines[p] = lines[p];
                    }

                    char[] newChars = new char[l + lines[i + 1].length()];
                    char[] oldChars = lines[i].toCharArray();
                    System.arraycopy(oldChars, 0, newChars, 0, l);
                    oldChars = lines[i + 1].toCharArray();
                    System.arraycopy(oldChars, 0, newChars, l, oldChars.length);

                    newLines[i] = new String(newChars);
                    // Lines after the joined pair move up one slot in the array that is one
                    // shorter.
                    for (int p = i + 1; p < lines.length - 1; p++) {
                        newLines[p] = lines[p + 1];
                    }

                    lines = newLines;
                } else {
                    char[] newChars = new char[l - 1];
                    char[] oldChars = lines[i].toCharArray();
                    System.arraycopy(oldChars, 0, newChars, 0, ofs);
                    System.arraycopy(oldChars, ofs + 1, newChars, ofs, l - ofs - 1);

                    lines[i] = new String(newChars);
                }

                i = lines.length;
            }

            if (i < lines.length) {
                offset += lines[i++].length() + 1;
            }
        }
    }

    /**
     * Overwrites the character at position in place when one is there; {"abc"} with a newline at 1
     * deletes b and then inserts the newline, giving {"a", "c"}.
     */
    public final void replaceChar(int position, char c) {
        int i, p;
        boolean replaced = false;
        p = 0;
        int offset = 0;

        for (i = 0; i < lines.length; ) {
            if (position <= offset + lines[i].length()) {
                int ofs = position - offset;
                int l = lines[i].length();

                // A line end holds no character to overwrite, so c is inserted there; a newline
                // replaces the character by splitting the line at it.
                if (ofs == l || c == '\n') {
                    if (ofs < l) {
                        deleteChar(position);
                    }
                    insertChar(position, c);
                } else {
                    char[] newChars = lines[i].toCharArray();
                    newChars[ofs] = c;

                    lines[i] = new String(newChars);
                }

                // i is set after the calls, so it uses the array they may have replaced and the
                // loop ends.
                i = lines.length;
                replaced = true;
            }

            if (i < lines.length) {
                offset += lines[i++].length() + 1;
            }
        }
        // Past the end of the text, c is appended exactly as insertChar would append it.
        if (!replaced) {
            int length = 0;

            try {
                length = lines[lines.length - 1].length();
            } catch (Exception ex) {
            }
            if (c == '\n') {
                String[] newLines = new String[lines.length + 1];
                int insOfs = lines.length;

                for (int j = 0; j < insOfs; j++) {
                    newLines[j] = lines[j];
                }
                newLines[insOfs] = "";

                lines = newLines;
            } else {
                p = 0;
                int o = 0;
                char[] newChars = new char[length + 1];
                char[] oldChars = new char[0];
                try {
                    oldChars = lines[lines.length - 1].toCharArray();
                } catch (Exception ex) {
                }

                System.arraycopy(oldChars, o, newChars, o, length);
                newChars[length] = c;

                lines[lines.length - 1] = new String(newChars);
            }
        }
    }
}
