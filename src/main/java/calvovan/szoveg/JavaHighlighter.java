/*
 * Splits Java source text into styled runs for display and computes the pixel size of the result.
 * layout makes one left-to-right pass, keeping j at the first character not yet emitted. When it
 * recognises a comment, a number, a string or character literal, or a keyword, it generally
 * flushes the pending text from j as a plain run, appends the recognised run in its own style and
 * moves j past it. A newline closes the current row with builder.nextBuffer. Row widths are
 * character counts times charWidth, and the widest row and the row count set the size passed to
 * listener.setMaxSize.
 */
package calvovan.szoveg;

import java.awt.Color;
import java.awt.Font;

public class JavaHighlighter extends TextLayout {
    /**
     * Indexed by word length: row n holds the keywords of exactly n letters, so layout compares a
     * letter run only against words of its own length. Rows 0, 1 and 11 are empty and the last row
     * index is 12, which is why layout looks up only lengths 2 to 12 other than 11.
     */
    public static char[][][] KEYWORD_TABLE = new char[][][]{{}, {}, {{'d', 'o'}, {'i', 'f'}}, {{'f', 'o', 'r'}, {'i', 'n', 't'}, {'n', 'e', 'w'}, {'t', 'r', 'y'}, {'v', 'a', 'r'}}, {{'b', 'y', 't', 'e'}, {'c', 'a', 's', 'e'}, {'c', 'a', 's', 't'}, {'c', 'h', 'a', 'r'}, {'e', 'l', 's', 'e'}, {'g', 'o', 't', 'o'}, {'l', 'o', 'n', 'g'}, {'n', 'u', 'l', 'l'}, {'r', 'e', 's', 't'}, {'t', 'h', 'i', 's'}, {'t', 'r', 'u', 'e'}, {'v', 'o', 'i', 'd'}}, {{'b', 'r', 'e', 'a', 'k'}, {'c', 'a', 't', 'c', 'h'}, {'c', 'l', 'a', 's', 's'}, {'c', 'o', 'n', 's', 't'}, {'f', 'a', 'l', 's', 'e'}, {'f', 'i', 'n', 'a', 'l'}, {'f', 'l', 'o', 'a', 't'}, {'i', 'n', 'n', 'e', 'r'}, {'o', 'u', 't', 'e', 'r'}, {'s', 'h', 'o', 'r', 't'}, {'s', 'u', 'p', 'e', 'r'}, {'t', 'h', 'r', 'o', 'w'}, {'w', 'h', 'i', 'l', 'e'}}, {{'d', 'o', 'u', 'b', 'l', 'e'}, {'i', 'm', 'p', 'o', 'r', 't'}, {'n', 'a', 't', 'i', 'v', 'e'}, {'p', 'u', 'b', 'l', 'i', 'c'}, {'r', 'e', 't', 'u', 'r', 'n'}, {'s', 't', 'a', 't', 'i', 'c'}, {'s', 'w', 'i', 't', 'c', 'h'}, {'t', 'h', 'r', 'o', 'w', 's'}}, {{'b', 'o', 'o', 'l', 'e', 'a', 'n'}, {'d', 'e', 'f', 'a', 'u', 'l', 't'}, {'e', 'x', 't', 'e', 'n', 'd', 's'}, {'f', 'i', 'n', 'a', 'l', 'l', 'y'}, {'g', 'e', 'n', 'e', 'r', 'i', 'c'}, {'p', 'a', 'c', 'k', 'a', 'g', 'e'}, {'p', 'r', 'i', 'v', 'a', 't', 'e'}}, {{'a', 'b', 's', 't', 'r', 'a', 'c', 't'}, {'c', 'o', 'n', 't', 'i', 'n', 'u', 'e'}, {'o', 'p', 'e', 'r', 'a', 't', 'o', 'r'}, {'v', 'o', 'l', 'a', 't', 'i', 'l', 'e'}, {'s', 't', 'r', 'i', 'c', 't', 'f', 'p'}}, {{'i', 'n', 't', 'e', 'r', 'f', 'a', 'c', 'e'}, {'p', 'r', 'o', 't', 'e', 'c', 't', 'e', 'd'}, {'t', 'r', 'a', 'n', 's', 'i', 'e', 'n', 't'}}, {{'i', 'm', 'p', 'l', 'e', 'm', 'e', 'n', 't', 's'}, {'i', 'n', 's', 't', 'a', 'n', 'c', 'e', 'o', 'f'}}, {}, {{'s', 'y', 'n', 'c', 'h', 'r', 'o', 'n', 'i', 'z', 'e', 'd'}}};

    /**
     * Built by the static initializer and rebuilt by setKeywordFontStyle from fontFamily and
     * fontSize.
     */
    public static Font keywordFont;
    /**
     * These colors are static, so a change affects every highlighter, and SourceRenderer reads
     * errorColor and keywordColor when it is constructed.
     */
    public static Color keywordColor = new Color(0, 0, 125);
    public static Color stringColor = Color.blue;
    public static Color numberColor = new Color(24, 197, 255);
    public static Color errorColor = Color.red;
    public static Color runtimeErrorColor = Color.cyan;
    public static Color structureColor = Color.yellow;
    public static Color commentColor = new Color(0, 135, 0);
    public static Color docCommentColor = new Color(80, 171, 109);
    /**
     * Same as keywordFont but built at smallFontSize; the print colors below are separate fields,
     * so changing a screen color leaves them as they are.
     */
    public static Font printKeywordFont;
    public static Color printKeywordColor = new Color(0, 0, 125);
    public static Color printStringColor = Color.blue;
    public static Color printNumberColor = new Color(24, 197, 255);
    public static Color printCommentColor = new Color(0, 135, 0);
    public static Color printDocCommentColor = new Color(80, 171, 109);

    /**
     * The syntax-mode code of Java.
     */
    public int getSyntaxMode() {
        return 1;
    }

    /**
     * Remembered so refreshFonts can rebuild both keyword fonts with the last style chosen through
     * the setters.
     */
    static int keywordFontStyle = Font.BOLD;
    static int printKeywordFontStyle = Font.BOLD;

    // runs after the style fields above are assigned, so the initial fonts use their styles
    static {
        refreshFonts();
    }

    /**
     * Runs the base refresh first, then rebuilds both keyword fonts with their stored styles,
     * reading fontFamily, fontSize and smallFontSize only after the base refresh has run.
     */
    public static void refreshFonts() {
        TextLayout.refreshFonts();
        setKeywordFontStyle(keywordFontStyle);
        setPrintKeywordFontStyle(printKeywordFontStyle);
    }
    /**
     * Stores the style for later refreshes and builds a new screen keyword font at fontSize; Font
     * style constants can be combined, as in Font.BOLD | Font.ITALIC.
     */
    public static void setKeywordFontStyle(int newStyle) {
        keywordFontStyle = newStyle;
        keywordFont = new Font(fontFamily, newStyle, fontSize);
    }
    public static void setPrintKeywordFontStyle(int newStyle) {
        printKeywordFontStyle = newStyle;
        printKeywordFont = new Font(fontFamily, newStyle, smallFontSize);
    }

    public JavaHighlighter(SourceEditor listener) {
        super(listener);
    }

    /**
     * Accepts only the ASCII hex digits 0-9, a-f and A-F; layout uses it after a 0x or 0X prefix.
     */
    protected static boolean isHexDigit(char c) {
        if (((c >= '0') && (c <= '9'))
                || ((c >= 'a') && (c <= 'f'))
                || ((c >= 'A') && (c <= 'F'))) {
            return true;
        }

        return false;
    }
    /**
     * Used for numbers that start with 0 and have no x after it, so in 09 only the 0 is read as
     * this number and the 9 is scanned again as a decimal digit.
     */
    protected static boolean isOctalDigit(char c) {
        if ((c >= '0') && (c <= '7')) {
            return true;
        }

        return false;
    }
    /**
     * True when the cols characters from index j are all spaces, and also when cols is 0; a tab
     * counts as not blank. The caller must keep j + cols within text.
     */
    protected static boolean isBlank(char[] text, int j, int cols) {
        int m;
        for (m = 0; m < cols; m++) {
            if (text[j + m] != ' ') {
                return false;
            }
        }

        return true;
    }

    /**
     * Rebuilds all runs for text from scratch after builder.clear, then calls builder.finish and
     * reports the size. A branch that reads a whole construct leaves i on the last character it
     * consumed, so the loop's i++ starts at the next one, while j trails behind as the start of
     * pending plain text.
     */
    public void layout(char[] text) {
        int maxWidth = 0;
        // Height starts at one row and grows by fontSize + lineGap per newline, so three rows give
        // 3 * fontSize + 2 * lineGap.
        int maxHeight = fontSize;
        // Pixel width of the current row; it is folded into maxWidth and reset when a newline ends
        // the row.
        int maxRowWidth = 0;
        builder.clear();

        int mode;
        int i, j, k;
        int length = text.length;
        // For strings and character literals iMinusOneRow holds the opening quote's index and
        // ithRow the run length; the comment branches reuse iMinusOneRow as the start of the
        // comment text on the current row.
        int ithRow = 0, iMinusOneRow = 0;
        int column;

        int wordLength;
        for (i = 0, j = 0; i < length; i++) {

            if (text[i] == '\n') { // simple newline, new row
                // The newline itself is not appended, only the row text from j, so for ab followed
                // by a newline column is 2.
                column = i - j;
                builder.beginSegment(TextBuffer.STYLE_PLAIN);
                builder.append(text, j, column);
                builder.nextBuffer();

                maxRowWidth += charWidth * column;
                if (maxWidth < maxRowWidth) {
                    maxWidth = maxRowWidth;
                }
                maxRowWidth = 0;

                maxHeight += fontSize + lineGap;

                j = i + 1; //start next row
            } else if ((text[i] == '/') && (i + 1 < length) && (text[i + 1] == '/')) { // line comment
                // The comment runs from the two slashes to just before the newline or to the end
                // of text; the newline stays out of the comment run and ends the row here.
                iMinusOneRow = i;
                for (i += 2; (i < length) && (text[i] != '\n'); i++) ;

                column = iMinusOneRow - j;
                builder.beginSegment(TextBuffer.STYLE_PLAIN);
                builder.append(text, j, column);

                maxRowWidth += charWidth * column;

                builder.beginSegment(TextBuffer.STYLE_COMMENT);

                column = i - iMinusOneRow;
                builder.append(text, iMinusOneRow, column);
                // nextBuffer runs only when a newline ended the comment, so a comment on the last
                // row gets no extra nextBuffer call.
                if (i < length) {
                    builder.nextBuffer();
                }
                maxRowWidth += charWidth * column;

                if (maxWidth < maxRowWidth) {
                    maxWidth = maxRowWidth;
                }
                maxRowWidth = 0;

                if ((i < length) && (text[i] == '\n')) {
                    maxHeight += fontSize + lineGap;
                }
                // j skips the newline, and the loop's i++ moves i past it too; at end of text j
                // becomes length + 1.
                j = i + 1;
            } else if ((text[i] == '/') && (i + 1 < length) && (text[i + 1] == '*')) { // javadoc or block comment
                builder.beginSegment(TextBuffer.STYLE_PLAIN);
                builder.append(text, j, i - j);
                maxRowWidth += charWidth * (i - j);
                iMinusOneRow = i;
                i += 2;
                if ((i < length) && (text[i] == '*')) {
                    builder.beginSegment(TextBuffer.STYLE_DOC_COMMENT);
                } else {
                    builder.beginSegment(TextBuffer.STYLE_COMMENT);
                }
                // Stops with i on the star of the first closing star-slash after the opener, or
                // with i equal to length when there is none; the i + 1 == length case lets the
                // last character be visited, so a newline there still ends a row. Each newline
                // inside flushes that row's comment text and starts the next row after it, and
                // later rows are appended without a new beginSegment call.
                for (; ((i + 1 < length) && ((text[i] != '*') || (text[i + 1] != '/'))) || (i + 1 == length); i++) {
                    if (text[i] == '\n') {
                        column = i - iMinusOneRow;
                        builder.append(text, iMinusOneRow, column);
                        maxRowWidth += charWidth * column;
                        if (maxWidth < maxRowWidth) {
                            maxWidth = maxRowWidth;
                        }
                        maxRowWidth = 0;

                        maxHeight += fontSize + lineGap;
                        builder.nextBuffer();
                        iMinusOneRow = i + 1;
                    }
                }
                column = i - iMinusOneRow;

                // A close before i must not take the opener's star, as in "/*/" at the end.
                if (((i - 2 > iMinusOneRow + 1) && (text[i - 2] == '*') && (text[i - 1] == '/'))
                        || ((i + 1 < length) && (text[i] == '*') && (text[i + 1] == '/'))) {
                    column += 2;
                    i++;
                } else if ((i < length) && (text[i] != '\n')) {
                    column += 1;
                }

                // An unterminated comment ends with i equal to length, so this run reaches the end
                // of text and j moves past length, leaving nothing for the end-of-text flush.
                builder.append(text, iMinusOneRow, column);
                maxRowWidth += charWidth * column;

                j = i + 1;
            } else if ((text[i] == '0')) {
                k = i;
                wordLength = 0;
                // wordLength counts the prefix and the digits after it, so 0x1F gives 4 and 017
                // gives 3.
                if ((k + 1 < length) && ((text[k + 1] == 'x') || (text[k + 1] == 'X'))) {
                    mode = 2;
                    k += 2;
                    wordLength += 2;
                } else {
                    mode = 1;
                }
                while (k < length) {
                    if (((mode == 1) && !isOctalDigit(text[k]))
                            || ((mode == 2) && !isHexDigit(text[k]))) {
                        break;
                    }
                    k++;
                    wordLength++;
                }
                // A 0 that follows an identifier character, as in a0, is not a number: nothing is
                // emitted and j stays put, so the digits remain in the pending plain text.
                if ((i <= 0) || !Character.isJavaIdentifierPart(text[i - 1])) {
                    builder.beginSegment(TextBuffer.STYLE_PLAIN);
                    builder.append(text, j, i - j);
                    maxRowWidth += charWidth * (i - j);

                    builder.beginSegment(TextBuffer.STYLE_NUMBER);
                    column = wordLength;
                    builder.append(text, i, column);

                    j = i + wordLength;
                    maxRowWidth += charWidth * column;
                }
                // Leaves i on the last character read; wordLength is at least 1 because 0 is
                // itself an octal digit, so i never moves back.
                i += wordLength - 1;
            } else if (Character.isDigit(text[i])) {
                // Counts a run of Character.isDigit characters, which include non-ASCII digits; a
                // dot is not read, so 12.5 becomes two number runs with a plain dot between them.
                k = i;
                wordLength = 0;
                while (k < length && Character.isDigit(text[k])) {
                    k++;
                    wordLength++;
                }
                // Same identifier rule as for 0, so the digits in x12 stay plain.
                if ((i <= 0) || !Character.isJavaIdentifierPart(text[i - 1])) {
                    builder.beginSegment(TextBuffer.STYLE_PLAIN);
                    builder.append(text, j, i - j);
                    maxRowWidth += charWidth * (i - j);

                    builder.beginSegment(TextBuffer.STYLE_NUMBER);
                    column = wordLength;
                    builder.append(text, i, column);

                    j = i + wordLength;
                    maxRowWidth += charWidth * column;
                }
                i += wordLength - 1;
            } else if (text[i] == '"') { // string
                iMinusOneRow = i;
                // ithRow starts at 1 for the opening quote and counts each character kept in the
                // string.
                ithRow = 1;
                for (i++; i < length; i++) {
                    // A quote after one backslash is escaped and counted, but after two
                    // backslashes it closes the string; a newline also ends the scan. For the
                    // quoted text a\"b the run is 6 characters, both quotes included.
                    if ((text[i] == '"') && (text[i - 1] == '\\') && (text[i] == '"') && (i - 2 >= 0) && (text[i - 2] != '\\')) {
                        ithRow++;
                        continue;
                    }
                    if ((text[i] != '"') && (text[i] != '\n')) {
                        ithRow++;
                    } else {
                        break;
                    }
                }
                // An unterminated string stops at the last character so the index below stays in
                // range. A closing quote the scan stopped on belongs to the segment; for "ab" with
                // quotes ithRow is 4.
                if (i >= length) {
                    i = length - 1;
                } else if ((text[i] == '"') && (iMinusOneRow < i)) {
                    ithRow++;
                }

                builder.beginSegment(TextBuffer.STYLE_PLAIN);
                builder.append(text, j, iMinusOneRow - j);
                maxRowWidth += charWidth * (iMinusOneRow - j);

                builder.beginSegment(TextBuffer.STYLE_STRING);
                builder.append(text, iMinusOneRow, ithRow);
                // j skips the closing quote, which belongs to the run, or the newline that cut an
                // open string short.
                j = i + 1;
                // A string cut off by a newline ends the row here, just as the newline branch
                // would.
                if (text[i] == '\n') {
                    maxRowWidth += charWidth * ithRow;
                    if (maxWidth < maxRowWidth) {
                        maxWidth = maxRowWidth;
                    }
                    maxRowWidth = 0;

                    maxHeight += fontSize + lineGap;
                    builder.nextBuffer();
                } else {
                    maxRowWidth += charWidth * ithRow;
                }
            } else if (text[i] == '\'') { // character
                // Scanned like a string, but a closed literal is kept only if its length fits a
                // character literal: 3 for 'a', 4 for an escape such as '\n' and 8 for a unicode
                // escape. For 'ab' ithRow is 4 with no backslash, so it stays plain; an unclosed
                // literal, cut by a newline or the end, is still styled.
                boolean validChar = true;

                iMinusOneRow = i;
                ithRow = 1;
                for (i++; i < length; i++) {
                    if ((text[i] == '\'') && (text[i - 1] == '\\') && (text[i] == '\'') && (i - 2 >= 0) && (text[i - 2] != '\\')) {
                        ithRow++;
                        continue;
                    }
                    if ((text[i] != '\'') && (text[i] != '\n')) {
                        ithRow++;
                    } else {
                        break;
                    }
                }
                if (i >= length) {
                    i = length - 1;
                } else if ((text[i] == '\'') && (iMinusOneRow < i)) {
                    ithRow++;
                    validChar = false;
                    if (((ithRow == 3) && (text[iMinusOneRow + 1] != '\\'))
                            || ((ithRow == 4) && (iMinusOneRow + 1 < length) && (text[iMinusOneRow + 1] == '\\'))
                            || ((ithRow == 8) && (iMinusOneRow + 2 < length) && (text[iMinusOneRow + 1] == '\\') && (text[iMinusOneRow + 2] == 'u'))) {
                        validChar = true;
                    }
                }

                // An invalid literal emits nothing and leaves i on its closing quote, so scanning
                // resumes after it and the literal stays in the pending plain text.
                if (validChar) {
                    builder.beginSegment(TextBuffer.STYLE_PLAIN);
                    builder.append(text, j, iMinusOneRow - j);
                    maxRowWidth += charWidth * (iMinusOneRow - j);

                    builder.beginSegment(TextBuffer.STYLE_STRING);
                    builder.append(text, iMinusOneRow, ithRow);

                    j = i + 1;
                    if (text[i] == '\n') {
                        maxRowWidth += charWidth * ithRow;
                        if (maxWidth < maxRowWidth) {
                            maxWidth = maxRowWidth;
                        }
                        maxRowWidth = 0;

                        maxHeight += fontSize + lineGap;
                        builder.nextBuffer();
                    } else {
                        maxRowWidth += charWidth * ithRow;
                    }
                }
            } else {
                // Measures the run of letters at i; a digit or underscore ends it.
                k = i;
                wordLength = 0;
                while ((k < length) && Character.isLetter(text[k])) {
                    k++;
                    wordLength++;
                }
                // Only lengths whose rows hold keywords are looked up, which also keeps the row
                // index below 13.
                if ((wordLength > 1) && (wordLength < 13) && (wordLength != 11)) {
                    boolean validStart = true, validEnd = true;
                    // A run is a keyword only when no identifier character touches it on either
                    // side, so if2 or my_for stays plain.
                    if (i > 0) {
                        validStart = !Character.isUnicodeIdentifierPart(text[i - 1]);
                    }
                    if (i + wordLength < length) {
                        validEnd = !Character.isUnicodeIdentifierPart(text[i + wordLength]);
                    }
                    if (validStart && validEnd) {
                        int m;
                        // mode counts how many characters of a candidate match; the loop breaks
                        // with m on a full match, otherwise m reaches the row length.
                        for (m = 0, mode = 0; m < KEYWORD_TABLE[wordLength].length; m++) {
                            if (KEYWORD_TABLE[wordLength][m][0] == text[i]) {
                                do {
                                    mode++;
                                } while ((mode < KEYWORD_TABLE[wordLength][m].length)
                                        && (KEYWORD_TABLE[wordLength][m][mode] == text[i + mode]));
                                if (mode == KEYWORD_TABLE[wordLength][m].length) {
                                    break;
                                } else {
                                    mode = 0;
                                }
                            }
                        }
                        // keyword found
                        if ((m < KEYWORD_TABLE[wordLength].length) && (mode == KEYWORD_TABLE[wordLength][m].length)) {

                            // When only spaces lie between j and the keyword, they join the
                            // keyword run instead of forming a plain run: with two spaces before
                            // int, one run of 5 characters is emitted.
                            if (isBlank(text, j, i - j)) { //ures kezdet
                                builder.beginSegment(TextBuffer.STYLE_KEYWORD);
                                column = i - j + wordLength;
                                builder.append(text, j, column);

                                maxRowWidth += charWidth * column;
                            } else {
                                builder.beginSegment(TextBuffer.STYLE_PLAIN);
                                builder.append(text, j, i - j);
                                maxRowWidth += charWidth * (i - j);

                                builder.beginSegment(TextBuffer.STYLE_KEYWORD);

                                column = wordLength;
                                builder.append(text, i, column);

                                maxRowWidth += charWidth * column;
                            }

                            j = i + wordLength;
                        }
                    }
                }
                // Runs of one letter or none leave i to the loop's i++; longer runs, keyword or
                // not, are skipped whole, so letters inside a word are never tested as the start
                // of a new word.
                if (wordLength > 1) {
                    i += wordLength - 1;
                }
            }
        }
        // Text after the last emitted run, such as a last row with no newline, is flushed as plain
        // text; j can be length + 1 after a comment that runs to the end, so only a positive count
        // is appended.
        column = length - j;
        if (column > 0) {
            builder.beginSegment(TextBuffer.STYLE_PLAIN);
            builder.append(text, j, column);
            maxRowWidth += charWidth * column;
        }

        // The last row has no newline to fold its width into maxWidth, so it is compared here.
        if (maxWidth < maxRowWidth) {
            maxWidth = maxRowWidth;
        }
        builder.finish();

        // One extra charWidth and the margin are added to the widest row, and half a font size
        // below the last row; with maxWidth 320 and charWidth 8 the width is 328 + margin.
        listener.setMaxSize(maxWidth + charWidth + margin, maxHeight + fontSize / 2);
    }
}
